package DalveVo;

import java.math.BigDecimal;

/**
 * Reads text as a value of a SQL type (java.sql.Types).
 */
class ValueConverter {
    private final boolean strict;

    /** @param strict whether text that is not of the type is an error (else it reads as NULL) */
    ValueConverter(boolean strict) {
        this.strict = strict;
    }

    /** Text read as a column of the type gives it: date-times, and text not of the type, stay text. */
    static Object read(String text, int sqlType) throws MetadataException {
        Object value = text == null || ValueReader.valueTypeOf(sqlType) == ValueType.DATETIME ? null
                : new ValueConverter(false).convert(text, sqlType, 0);
        return value != null ? value : text;
    }

    Object convert(String text, int sqlType, int flags) throws MetadataException {
        if (text == null) {
            return null;
        }
        Object value;
        switch (ValueReader.valueTypeOf(sqlType)) {
            case DATETIME:
                value = DateTimeValue.parse(text);
                break;
            case NUMBER:
                value = new ValueReader(sqlType, text, null).getObject();
                value = value instanceof String ? null : value;
                break;
            case BOOLEAN:
                value = NumberConversion.toBoolean(text);
                break;
            default:
                return text;
        }
        if (value == null && strict) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The value '{0}' cannot be read as type {1}.", text, String.valueOf(sqlType));
        }
        return value;
    }

    /** A value as an int: a whole number, or text that reads as one; NULL gives defaultValue. */
    static int toInt(Object value, int defaultValue) throws MetadataException {
        if (value == null) {
            return defaultValue;
        }
        try {
            return value instanceof Number && !(value instanceof BigDecimal) ? ((Number) value).intValue()
                    : new BigDecimal(NumberConversion.asString(value, "").trim()).intValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The value {0} is not a numeric.", NumberConversion.asString(value, null));
        }
    }
}
