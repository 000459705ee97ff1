package DalveVo;

/**
 * An error of an archive component, with its code.
 */
public class ArchiveException extends Exception {
  private final int code;

  public ArchiveException(int code, String message) {
    super(message);
    this.code = code;
  }

  public ArchiveException(Throwable cause) {
    // Takes the cause's message, which may be null; code 0 marks a wrapped error.
    super(cause.getMessage(), cause);
    this.code = 0;
  }

  public int getCode() {
    return code;
  }
}
