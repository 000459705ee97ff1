package DalveVo;

/**
 * A value the engine computes: the Java object (String, Number, Boolean, DateTimeValue, byte[],
 * ...) or null for SQL NULL.
 */
public interface Value {
    Object getValue();

    boolean isNull();
}
