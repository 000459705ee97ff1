package DalveVo;

import java.util.Hashtable;

/**
 * A parameter of a statement or a procedure: its name, value, SQL type and, for procedure
 * parameters, where it belongs and its other attributes.
 */
public class ColumnInfo {
    private final String name;
    private Object value;
    private int type = java.sql.Types.VARCHAR;
    private final Hashtable<String, String> attributes = new Hashtable<>();

    public ColumnInfo(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public ColumnInfo(String name, Object value, int type) {
        this(name, value);
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The value as text, or null. */
    public String getValueText() {
        return value == null ? null : value.toString();
    }

    /** The SQL type (java.sql.Types). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue(String attribute) {
        return attributes.get(attribute);
    }

    public void setValue(String attribute, String value) {
        if (value == null) {
            attributes.remove(attribute);
        } else {
            attributes.put(attribute, value);
        }
    }
}
