/*
 * Creates driver errors that carry a category, a numeric code and a message. Every constructor
 * ends in the four-argument one, with the category defaulting to CORE and the code to 0, and the
 * nested Builder gathers the same three values through chained setters before build passes them to
 * that constructor.
 */
package DalveVo;

/**
 * A driver error with its category and code, before it is wrapped for throwing.
 */
public class IdcrlException extends DriverException {
    public IdcrlException(String message) {
        this(ErrorCategory.CORE, 0, message);
    }

    public IdcrlException(int code, String message) {
        this(ErrorCategory.CORE, code, message);
    }

    public IdcrlException(ErrorCategory category, String message) {
        this(category, 0, message);
    }

    public IdcrlException(ErrorCategory category, int code, String message) {
        // The two null arguments are passed on unchanged to DriverException, together with the
        // category, code and message.
        super(category, code, null, message, null);
    }

    /** Builds an error step by step. */
    public static class Builder {
        /**
         * Starts as CORE with code 0, as in the message-only constructor, until category or code
         * is called.
         */
        private ErrorCategory category = ErrorCategory.CORE;
        private int code;
        private String message;

        /**
         * Formats the pattern through the localizer; a later call to message or withMessage
         * replaces the result.
         */
        public Builder withMessage(MessageLocalizer localizer, String pattern, Object[] args) {
            this.message = MessageUtil.format(localizer, pattern, args);
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder category(ErrorCategory category) {
            this.category = category;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public IdcrlException build() {
            return new IdcrlException(category, code, message);
        }
    }
}
