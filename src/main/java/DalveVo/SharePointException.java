package DalveVo;

/**
 * The thrown form of a driver error built as an {@link IdcrlException}.
 */
public class SharePointException extends MetadataException {
    /**
     * Takes category, code, source and message from the error and keeps the error itself as the
     * cause.
     */
    public SharePointException(IdcrlException error) {
        super(error.getCategory(), error.getCode(), error.getSource(), error.getMessage(), error);
    }
}
