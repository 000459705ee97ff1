package DalveVo;

import java.util.Hashtable;

/**
 * A parameter of a statement or a procedure: its name, value, SQL type and, for procedure
 * parameters, where it belongs and its other attributes.
 */
public class ColumnInfo {
    private final String name;
    private Object value;
    /**
     * Unless a type is given, a parameter is VARCHAR.
     */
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

    /**
     * An attribute by its exact name, case included; null when unset. A null name throws
     * NullPointerException from Hashtable.
     */
    public String getValue(String attribute) {
        return attributes.get(attribute);
    }

    public void setValue(String attribute, String value) {
        // Hashtable holds no null values, so null removes the attribute and a later read returns
        // null, as for one never set.
        if (value == null) {
            attributes.remove(attribute);
        } else {
            attributes.put(attribute, value);
        }
    }

    /** The name as a procedure parameter. */
    public String getColumnName() {
        return name;
    }

    public String getCatalogName() {
        return attributes.get("CatalogName");
    }

    public String getSchemaName() {
        return attributes.get("SchemaName");
    }

    public String getProcedureName() {
        return attributes.get("ProcedureName");
    }

    /** The SQL type, as getType. */
    public int getDataType() {
        return type;
    }

    public int getPrecision() {
        // The fallback handed to MapUtil.toInt is 0.
        return MapUtil.toInt(attributes.get("NumericPrecision"), 0);
    }

    public boolean isNullable() {
        // The fallback is true, so a parameter counts as nullable unless IsNullable says
        // otherwise.
        return MapUtil.toBoolean(attributes.get("IsNullable"), true);
    }

    /** The JDBC parameter kind: DatabaseMetaData.procedureColumnIn (1) unless the attribute Direction says otherwise. */
    public int getDirection() {
        // Example: with Direction unset this returns procedureColumnIn, 1.
        return MapUtil.toInt(attributes.get("Direction"), java.sql.DatabaseMetaData.procedureColumnIn);
    }

    /** The position among the procedure's parameters, from 1. */
    public int getOrdinal() {
        return MapUtil.toInt(attributes.get("Ordinal"), 0);
    }

    /** procedureNullable or procedureNoNulls of java.sql.DatabaseMetaData. */
    public int getNullable() {
        // Derived from isNullable, so an unset IsNullable reports procedureNullable.
        return isNullable() ? java.sql.DatabaseMetaData.procedureNullable : java.sql.DatabaseMetaData.procedureNoNulls;
    }
}
