package DalveVo;

import java.text.MessageFormat;

/**
 * Formats localized messages and builds errors from them.
 */
final class MessageUtil {
    /** The category of the driver's own messages, the one the catalog translates. */
    static final String DEFAULT_CATEGORY = "default";

    private MessageUtil() {
    }

    /** The message localized in the default category, with its {n} placeholders filled. */
    static String format(MessageLocalizer localizer, String message, Object[] args) {
        String text = localizer.localize(DEFAULT_CATEGORY, message);
        // Quotes in the catalog's texts are text, not MessageFormat escapes.
        return args == null || args.length == 0 ? text : MessageFormat.format(text.replace("'", "''"), args);
    }

    /** An error of the given type (its source) with the formatted message. */
    static SharePointException createException(MessageLocalizer localizer, String type, String message, Object[] args) {
        // The error has category SQL and code 0, with the formatted text as its message.
        IdcrlException error = new IdcrlException(ErrorCategory.SQL, 0, format(localizer, message, args));
        return new SharePointException(error);
    }
}
