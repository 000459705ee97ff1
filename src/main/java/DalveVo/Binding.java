package DalveVo;

import java.util.Hashtable;
import java.util.Map;

/**
 * The description of one column of a result or a table: where it comes from, its SQL type
 * (java.sql.Types), size and flags, and the extra attributes the metadata gives it (other:*).
 */
public class Binding {
    private final int ordinal;
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String columnName;
    private final int dataType;
    private final int binaryDataType;
    private final int columnSize;
    private final int precision;
    private final int scale;
    private final boolean dbGenerated;
    private final boolean ownedByDb;
    private final boolean hidden;
    private final boolean nullable;
    private final boolean readOnly;
    private final boolean key;
    private final boolean autoIncrement;
    private final String description;
    private final String reference;
    /**
     * The same map getAttributes hands out, so changes made through it show in every later lookup.
     */
    private final Map<String, String> attributes;

    /**
     * The parameters are positional and many are booleans; callers must keep their order exactly.
     */
    public Binding(int ordinal, String catalogName, String schemaName, String tableName, String columnName,
            int dataType, int binaryDataType, int columnSize, int precision, int scale, boolean dbGenerated,
            boolean ownedByDb, boolean hidden, boolean nullable, boolean readOnly, boolean key,
            boolean autoIncrement, String description, String reference, Map<String, String> attributes) {
        this.ordinal = ordinal;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.dataType = dataType;
        this.binaryDataType = binaryDataType;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
        this.dbGenerated = dbGenerated;
        this.ownedByDb = ownedByDb;
        this.hidden = hidden;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.key = key;
        this.autoIncrement = autoIncrement;
        this.description = description;
        this.reference = reference;
        // A given map is kept by reference, not copied. Null becomes an empty Hashtable, so
        // lookups never meet a null map; a Hashtable throws NullPointerException on a null name.
        this.attributes = attributes != null ? attributes : new Hashtable<>();
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    /** The name or alias of the table the column is read through. */
    public String getTableAlias() {
        // No separate alias is held; this is always the table name.
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getName() {
        // Same as getColumnName.
        return columnName;
    }

    /** The name a result shows for the column. */
    public String getColumnLabel() {
        // The label is always the column name.
        return columnName;
    }

    public int getDataType() {
        return dataType;
    }

    public int getBinaryDataType() {
        return binaryDataType;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isDbGenerated() {
        return dbGenerated;
    }

    public boolean isOwnedByDb() {
        return ownedByDb;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }

    /** The extra attributes (other:filter, other:relativePath, ...). */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public String get(String name) {
        // Same as getAttribute.
        return getAttribute(name);
    }

    public String getProperty(String name) {
        // Same as getAttribute.
        return getAttribute(name);
    }

    /** Whether the source filters on the column: it has an argument (other:filter). */
    public boolean isFilterable() {
        return !MapUtil.isEmpty(getAttribute("other:filter"));
    }

    /** Whether the column is part of what a query of all columns gives (it is not hidden). */
    public boolean isSelected() {
        // No flag of its own: always the opposite of hidden.
        return !hidden;
    }
}
