package DalveVo;

import java.text.MessageFormat;

/**
 * Builds the driver's errors from message patterns.
 */
final class ErrorFactory {
    private ErrorFactory() {
    }

    /**
     * Example: "The column '{0}' is bad." with "x" gives "The column 'x' is bad.", quotes kept.
     */
    static MetadataException create(ErrorCategory category, String pattern, Object... args) {
        // A quoted placeholder such as '{0}' is meant to be filled, so quotes are not MessageFormat escapes here.
        return new MetadataException(category, 0, null, MessageFormat.format(pattern.replace("'", "''"), args), null);
    }

    static MetadataException error(String message) {
        // The message is used as it is: no placeholders are filled and quotes stay.
        return new MetadataException(ErrorCategory.CORE, 0, null, message, null);
    }

    /** An error about a missing or wrong input; the pattern names it. */
    static MetadataException inputError(String pattern, Object... args) {
        return create(ErrorCategory.CORE, pattern, args);
    }

    static MetadataException formattedError(String pattern, Object... args) {
        return create(ErrorCategory.CORE, pattern, args);
    }
}
