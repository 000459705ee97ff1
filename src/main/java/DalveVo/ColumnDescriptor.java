package DalveVo;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The description of one column of a result: a Binding plus the alias of the table it is read
 * through and the label the query gives it.
 */
class ColumnDescriptor extends Binding {
    private final String tableAlias;
    private final String label;

    /**
     * The arguments of Binding, with the table alias and the label; attributes are extra
     * attributes as name and value pairs (null for none).
     */
    ColumnDescriptor(int index, String catalog, String schema, String table, String tableAlias, String column,
            String label, int dataType, int binaryType, int size, int precision, int scale, boolean dbGenerated,
            boolean ownedByDb, boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement,
            String description, String reference, List<String[]> attributes) {
        // The pairs become a map; null gives an empty map.
        this(index, catalog, schema, table, tableAlias, column, label, dataType, binaryType, size, precision, scale,
                dbGenerated, ownedByDb, hidden, nullable, readOnly, key, autoIncrement, description, reference,
                toMap(attributes));
    }

    private ColumnDescriptor(int index, String catalog, String schema, String table, String tableAlias, String column,
            String label, int dataType, int binaryType, int size, int precision, int scale, boolean dbGenerated,
            boolean ownedByDb, boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement,
            String description, String reference, Map<String, String> attributes) {
        super(index, catalog, schema, table, column, dataType, binaryType, size, precision, scale, dbGenerated,
                ownedByDb, hidden, nullable, readOnly, key, autoIncrement, description, reference, attributes);
        this.tableAlias = tableAlias;
        this.label = label;
    }

    private static Map<String, String> toMap(List<String[]> pairs) {
        // Hashtable takes no null name or value; a later pair of the same name replaces an earlier
        // one.
        Map<String, String> map = new Hashtable<>();
        if (pairs != null) {
            for (String[] pair : pairs) {
                // Each pair must hold at least two entries.
                map.put(pair[0], pair[1]);
            }
        }
        return map;
    }

    /** The column of base under new names, at a new position. */
    static ColumnDescriptor derive(int index, String table, String tableAlias, String column, String label, Binding base) {
        // The catalog, schema, type and flags come from base; the table, alias, column and label
        // are new.
        return new ColumnDescriptor(index, base.getCatalogName(), base.getSchemaName(), table, tableAlias, column, label,
                base.getDataType(), base.getBinaryDataType(), base.getColumnSize(), base.getPrecision(), base.getScale(),
                base.isDbGenerated(), base.isOwnedByDb(), base.isHidden(), base.isNullable(), base.isReadOnly(),
                base.isKey(), base.isAutoIncrement(), base.getDescription(), base.getReference(), base.getAttributes());
    }

    /** The column of base under a new catalog, schema, name and label, at a new position. */
    static ColumnDescriptor create(int index, String catalog, String schema, String column, String label, Binding base) {
        // The table name and alias come from base, the alias falling back to the table name when
        // base has none.
        return new ColumnDescriptor(index, catalog, schema, base.getTableName(), base.getTableAlias(), column, label,
                base.getDataType(), base.getBinaryDataType(), base.getColumnSize(), base.getPrecision(), base.getScale(),
                base.isDbGenerated(), base.isOwnedByDb(), base.isHidden(), base.isNullable(), base.isReadOnly(),
                base.isKey(), base.isAutoIncrement(), base.getDescription(), base.getReference(), base.getAttributes());
    }

    /** A column the query computes (a condition, an operator), of the given SQL type. */
    static ColumnDescriptor computed(int index, String table, String label, int dataType) {
        // The catalog and schema are empty, the alias is the table, and the column is named by its
        // label. VARCHAR gets size 2000 and other types 0. It is nullable and read-only. The List
        // cast picks the public constructor; a bare null would match both.
        return new ColumnDescriptor(index, "", "", table, table, label, label, dataType, 0, dataType == Types.VARCHAR ? 2000 : 0,
                0, 0, false, false, false, true, true, false, false, null, null, (List<String[]>) null);
    }

    @Override
    public String getTableAlias() {
        // With no alias the column is read through its table name.
        return tableAlias != null ? tableAlias : getTableName();
    }

    @Override
    public String getColumnLabel() {
        // With no label the column is shown under its own name.
        return label != null ? label : getColumnName();
    }
}
