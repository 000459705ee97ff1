package DalveVo;

import java.math.BigDecimal;
import java.sql.Types;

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
            case STRING: return Types.VARCHAR;
            case BOOLEAN: return Types.BOOLEAN;
            case DATETIME: return Types.TIMESTAMP;
            case NULL: return Types.NULL;
            default:
                try {
                    BigDecimal number = new BigDecimal(text);
                    if (number.scale() > 0) {
                        return Types.DECIMAL;
                    }
                    long whole = number.longValueExact();
                    return whole == (int) whole ? Types.INTEGER : Types.BIGINT;
                } catch (RuntimeException e) {
                    return Types.DECIMAL;
                }
        }
    }

    /** The kind of value of a SQL type (java.sql.Types). */
    static ValueType valueTypeOf(int sqlType) {
        switch (sqlType) {
            case Types.BIT: case Types.BOOLEAN: return ValueType.BOOLEAN;
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.NUMERIC: case Types.DECIMAL: case Types.FLOAT: case Types.REAL: case Types.DOUBLE: return ValueType.NUMBER;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP: return ValueType.DATETIME;
            case Types.NULL: return ValueType.NULL;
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
                    case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return number.intValue();
                    case Types.BIGINT: return number.longValue();
                    case Types.FLOAT: case Types.REAL: case Types.DOUBLE: return number.doubleValue();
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
