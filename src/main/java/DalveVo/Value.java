package DalveVo;

/**
 * A value the engine computes: the Java object (String, Number, Boolean, DateTimeValue, byte[],
 * ...) or null for SQL NULL.
 */
public interface Value {
    Object getValue();

    boolean isNull();

    /** Replaces the value held. */
    void assignValue(Object value);

    /** How many values this stands for: 1 for a single value. */
    default int getCardinality() {
        return 1;
    }

    /** The length of the value as text; 0 for NULL. */
    default int getPrecision() {
        return isNull() ? 0 : String.valueOf(getValue()).length();
    }

    /**
     * Orders this value against another: NULL before every value, numbers by magnitude, booleans
     * false before true, date-times in time, text by character (case counts). A number or a
     * date-time compared with text reads the text as one when it can.
     */
    default int compareValue(Value other, ResolveContext context) {
        return ValueHolder2.compare(this, other);
    }

    /** The pivot row (a RowMap) this value carries; null for a plain value. */
    default Object getRowMap() {
        return null;
    }
}
