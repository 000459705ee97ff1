package DalveVo;

/**
 * Finds the error a loaded document reports. It sees the document's path events and keeps the
 * first value at errorcodepath and at errormessagepath. With a code path and a success code, the
 * document failed when its code is another; otherwise when it has a message.
 */
class ErrorChecker implements JsonEventHandler
{
  private final String codePath;
  private final String successCode;
  private final String messagePath;
  private String code;
  private String message;

  ErrorChecker(ConnectionInfo item)
  {
    codePath = item.getValue("errorcodepath");
    successCode = item.getValue("successstatuscode");
    messagePath = item.getValue("errormessagepath");
  }

  @Override
  public void value(String path, String value)
  {
    // Only the first value at each path is kept; later repeats are ignored.
    if (code == null && path.equals(codePath))
    {
      code = value;
    }
    if (message == null && path.equals(messagePath))
    {
      message = value;
    }
  }

  /** The document's error, or null. */
  MetadataException getError()
  {
    // A code path and success code decide alone: a document with no code passes even with a
    // message.
    boolean failed = !MapUtil.isEmpty(codePath) && !MapUtil.isEmpty(successCode)
        ? code != null && !code.equals(successCode) : message != null;
    if (!failed)
    {
      return null;
    }
    // The message, when found, is preferred over the code as the text.
    return new MetadataException(ErrorCategory.DATA_SOURCE, 0, "ErrorChecker",
        message != null ? message : "The document's result code is " + code + ".", null);
  }
}
