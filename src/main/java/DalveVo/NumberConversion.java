package DalveVo;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;

/**
 * Reads the values functions are given as the type they need. NULL gives the default; a value
 * that is not of the type is an error, except for toNumber and toBoolean, which give null.
 */
final class NumberConversion {
    private NumberConversion() {
    }

    /** The value as text: numbers without exponent, bytes as UTF-8, date-times in ISO-8601. */
    static String asString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof BigDecimal) {
            // Plain digits, so 1E+3 gives 1000.
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[]) {
            // Malformed UTF-8 becomes replacement characters rather than an error.
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value.toString();
    }

    /** The value as a date-time: a date-time object, or ISO-8601 text. */
    static DateTimeValue toDateTime(Object value, DateTimeValue defaultValue) throws MetadataException {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof DateTimeValue) {
            return (DateTimeValue) value;
        }
        if (value instanceof Timestamp) {
            return new DateTimeValue((Timestamp) value);
        }
        if (value instanceof java.sql.Date) {
            return new LocalDateValue(((java.sql.Date) value).toLocalDate());
        }
        if (value instanceof LocalDate) {
            return new LocalDateValue((LocalDate) value);
        }
        if (value instanceof LocalDateTime) {
            return new DateTimeValue((LocalDateTime) value, null);
        }
        if (value instanceof OffsetDateTime) {
            // Keeps the local time and its offset apart; nothing is converted to UTC.
            return new DateTimeValue(((OffsetDateTime) value).toLocalDateTime(), ((OffsetDateTime) value).getOffset());
        }
        // Only text is parsed; any other type is an error.
        DateTimeValue parsed = value instanceof String ? DateTimeValue.parse((String) value) : null;
        if (parsed == null) {
            throw MessageCatalog.formatWithType("Function", "The value is not a valid datetime. Provided [{0}].", asString(value, null));
        }
        return parsed;
    }

    /** The value as a decimal: a number, or text that reads as one; null for NULL or any other value. */
    static BigDecimal toNumber(Object value) {
        try {
            return value == null ? null : value instanceof BigDecimal ? (BigDecimal) value
                    : value instanceof Double || value instanceof Float ? BigDecimal.valueOf(((Number) value).doubleValue())
                    : new BigDecimal(asString(value, "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value as a boolean: a Boolean, or the text true or false (case ignored); null for NULL or any other value. */
    static Boolean toBoolean(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = asString(value, "").trim();
        // Text such as yes or 1 gives null.
        return "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
    }

    /** The value as a double: a number, or text that reads as one. */
    static double toDouble(Object value, double defaultValue) throws MetadataException {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // parseDouble also accepts NaN, Infinity and hex literals.
            return Double.parseDouble(asString(value, "").trim());
        } catch (NumberFormatException e) {
            throw MessageCatalog.formatWithType("Function", "The value {0} is not a numeric.", asString(value, null));
        }
    }
}
