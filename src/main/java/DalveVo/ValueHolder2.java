package DalveVo;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A value with its text.
 */
class ValueHolder2 extends ValueHolder<Object> implements Value {
    /** SQL NULL. */
    static final ValueHolder2 NULL_VALUE = new ValueHolder2(null, null, Types.NULL, true);
    /** The value a missing count takes: zero. */
    static final ValueHolder2 NON_NULL = new ValueHolder2(0, "0", Types.INTEGER, false);

    private final String text;

    /** The SQL type and nullability are the callers' description of the value; it keeps neither. */
    ValueHolder2(Object value, String text, int sqlType, boolean nullable) {
        super(value);
        this.text = text;
    }

    @Override
    public boolean isNull() {
        return getValue() == null;
    }

    @Override
    public void assignValue(Object value) {
        setValue(value);
    }

    /** An object as a Value: a Value as it is, null as NULL, else a holder of the SQL type. */
    static Value of(Object value, int sqlType) {
        return value instanceof Value ? (Value) value : value == null ? NULL_VALUE : new ValueHolder2(value, null, sqlType, true);
    }

    /** The value's text: as written when given, else the value's own. */
    @Override
    public String toString() {
        return text != null ? text : getValue() == null ? "" : getValue().toString();
    }

    /** The SQL type the driver gives a Java value. */
    static int typeOf(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return java.sql.Types.INTEGER;
        }
        if (value instanceof Long) {
            return java.sql.Types.BIGINT;
        }
        if (value instanceof Double || value instanceof Float) {
            return java.sql.Types.DOUBLE;
        }
        if (value instanceof java.math.BigDecimal) {
            return java.sql.Types.DECIMAL;
        }
        if (value instanceof Boolean) {
            return java.sql.Types.BOOLEAN;
        }
        if (value instanceof java.sql.Timestamp) {
            return java.sql.Types.TIMESTAMP;
        }
        if (value instanceof java.sql.Date) {
            return java.sql.Types.DATE;
        }
        if (value instanceof java.sql.Time) {
            return java.sql.Types.TIME;
        }
        if (value instanceof byte[]) {
            return java.sql.Types.VARBINARY;
        }
        return java.sql.Types.VARCHAR;
    }

    /** Compares two values as Value.compareValue describes. */
    static int compare(Value a, Value b) {
        boolean aNull = a == null || a.isNull();
        boolean bNull = b == null || b.isNull();
        if (aNull || bNull) {
            return aNull == bNull ? 0 : aNull ? -1 : 1;
        }
        Object x = a.getValue();
        Object y = b.getValue();
        if (x instanceof Number || y instanceof Number) {
            BigDecimal bx = NumberConversion.toNumber(x);
            BigDecimal by = NumberConversion.toNumber(y);
            if (bx != null && by != null) {
                return bx.compareTo(by);
            }
        } else if (x instanceof Boolean || y instanceof Boolean) {
            Boolean bx = NumberConversion.toBoolean(x);
            Boolean by = NumberConversion.toBoolean(y);
            if (bx != null && by != null) {
                return Boolean.compare(bx, by);
            }
        } else if (x instanceof DateTimeValue || y instanceof DateTimeValue) {
            DateTimeValue dx = x instanceof DateTimeValue ? (DateTimeValue) x : DateTimeValue.parse(x.toString());
            DateTimeValue dy = y instanceof DateTimeValue ? (DateTimeValue) y : DateTimeValue.parse(y.toString());
            if (dx != null && dy != null) {
                return dx.compareTo(dy);
            }
        }
        return x.toString().compareTo(y.toString());
    }
}
