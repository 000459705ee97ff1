package DalveVo;

import java.math.BigDecimal;

/**
 * The value of a literal as written in the SQL text, read as the type asked for.
 */
class ValueReader {
    /** The pattern date-time text is written in. */
    static final String DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final ValueType valueType;
    private final int sqlType;
    private final String text;
    private final String format;

    ValueReader(ValueType valueType, String text) {
        this(valueType, text, DEFAULT_FORMAT);
    }

    ValueReader(ValueType valueType, String text, String format) {
        this.valueType = valueType;
        this.text = text;
        this.format = format;
        this.sqlType = sqlTypeOf(valueType, text);
    }

    ValueReader(int sqlType, String text, String format) {
        this.sqlType = sqlType;
        this.text = text;
        this.format = format;
        this.valueType = valueTypeOf(sqlType);
    }

    private static int sqlTypeOf(ValueType type, String text) {
        switch (type) {
            case STRING: return 12;
            case BOOLEAN: return 16;
            case DATETIME: return 93;
            case NULL: return 0;
            default:
                try {
                    BigDecimal number = new BigDecimal(text);
                    if (number.scale() > 0) {
                        return 3;
                    }
                    long whole = number.longValueExact();
                    return whole == (int) whole ? 4 : -5;
                } catch (RuntimeException e) {
                    return 3;
                }
        }
    }

    /** The kind of value of a SQL type (java.sql.Types). */
    static ValueType valueTypeOf(int sqlType) {
        switch (sqlType) {
            case -7: case 16: return ValueType.BOOLEAN;
            case -6: case 5: case 4: case -5: case 2: case 3: case 6: case 7: case 8: return ValueType.NUMBER;
            case 91: case 92: case 93: return ValueType.DATETIME;
            case 0: return ValueType.NULL;
            default: return ValueType.STRING;
        }
    }

    boolean isNull() {
        return valueType == ValueType.NULL || text == null;
    }

    ValueType getValueType() {
        return valueType;
    }

    /** The java.sql.Types code of the value. */
    int getSqlType() {
        return sqlType;
    }

    String getFormat() {
        return format;
    }

    String getString(String defaultValue) {
        return isNull() ? defaultValue : text;
    }

    /** The value as the Java object of its type; text that does not read as its type stays text. */
    Object getObject() {
        if (isNull()) {
            return null;
        }
        switch (valueType) {
            case BOOLEAN: return getBoolean(false);
            case DATETIME: return getDateTime(null);
            case NUMBER:
                BigDecimal number = getNumber(null);
                if (number == null) {
                    return text;
                }
                switch (sqlType) {
                    case -6: case 5: case 4: return number.intValue();
                    case -5: return number.longValue();
                    case 6: case 7: case 8: return number.doubleValue();
                    default: return number;
                }
            default: return text;
        }
    }

    boolean getBoolean(boolean defaultValue) {
        return isNull() ? defaultValue : "true".equalsIgnoreCase(text.trim()) || "1".equals(text.trim());
    }

    BigDecimal getNumber(BigDecimal defaultValue) {
        BigDecimal number = isNull() ? null : NumberConversion.toNumber(text);
        return number != null ? number : defaultValue;
    }

    DateTimeValue getDateTime(DateTimeValue defaultValue) {
        DateTimeValue value = isNull() ? null : DateTimeValue.parse(text);
        return value != null ? value : defaultValue;
    }
}
