package DalveVo;

/**
 * Another exception thrown as a MetadataException, with its message and as its cause.
 */
class WrappedMetadataException extends MetadataException
{
  WrappedMetadataException(Exception cause)
  {
    super(ErrorCategory.CORE, 0, null, MapUtil.getMessage(cause), cause);
  }
}
