package DalveVo;

/**
 * An error turning a value from one form into another, such as text into an encoding.
 */
class ConversionException extends MetadataException {
    ConversionException(String source, String message) {
        super(source, message);
    }
}
