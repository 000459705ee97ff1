package DalveVo;

/**
 * An error raised while reading metadata or running an operation; the source names the part that failed.
 */
public class MetadataException extends DriverException {
    public MetadataException(String source, String message) {
        // The short form uses category METADATA, error code 0 and no cause.
        super(ErrorCategory.METADATA, 0, source, message, null);
    }

    public MetadataException(ErrorCategory category, int code, String source, String message, Throwable cause) {
        super(category, code, source, message, cause);
    }
}
