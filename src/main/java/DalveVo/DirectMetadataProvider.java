/*
 * Reads metadata afresh on each call by running system-table scripts through ScriptRunner, each
 * run with a new SessionContext built from the held connection and an optional input row. Column
 * metadata comes from one of two routes: a table whose name finds a non-procedure script gets
 * columns from that script's declarations, and any other table gets the SYS_TABLECOLUMNS rows for
 * it. Those rows are first marked from the SYS_TABLES path data and then turned into bindings.
 * readSystemTable runs any named script and fills standard field names from their alternate names.
 * The connection is the only state kept between calls.
 */
package DalveVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads metadata from the endpoint on every call, through the system-table scripts.
 */
class DirectMetadataProvider implements MetadataProvider {
    /** System-table columns whose value the operations write under another field name. */
    private static final String[][] FIELD_NAMES = {
        { "CatalogName", "BaseCatalogName" }, { "SchemaName", "BaseSchemaName" }, { "Type", "TableType" },
        { "SystemDataType", "DataTypeName" }, { "Required", "IsRequired" } };

    /**
     * Passed into every SessionContext; it also supplies the default catalog and schema of
     * script-declared columns.
     */
    protected final ConnectionProperties2 connection;

    DirectMetadataProvider(ConnectionProperties2 connection) {
        this.connection = connection;
    }

    @Override
    public List<ConnectionInfo> getTables() throws Exception {
        // getColumns calls this again through markLookupKeys, so each column lookup also runs the
        // tables script.
        return ScriptRunner.run("SYS_TABLES.RSD", new SessionContext(connection, null), "GET");
    }

    /** The column rows the generator writes for one table, or for all tables when table is null. */
    List<ConnectionInfo> getColumnRows(String table) throws Exception {
        ConnectionInfo input = new ConnectionInfo();
        // A null table is still set as the input value; the filter below then keeps every returned
        // row.
        input.setValue("TableName", table);
        List<ConnectionInfo> rows = new ArrayList<>();
        for (ConnectionInfo row : ScriptRunner.run("SYS_TABLECOLUMNS.RSD", new SessionContext(connection, input), "GET")) {
            // Rows are matched on TableName ignoring case, so "Users" keeps rows of "users".
            if (table == null || table.equalsIgnoreCase(row.getValue("TableName"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public Binding[] getColumns(String schema, String catalog, String table) throws Exception {
        String script = table == null ? null : ScriptRunner.findScript(table);
        // A null table skips the script lookup, and a script that is a procedure falls through to
        // the system-table rows.
        if (script != null && !ScriptRunner.info(script).isProcedure()) {
            return systemColumns(table, script);
        }
        List<ConnectionInfo> rows = getColumnRows(table);
        // No matching rows gives null, not an empty array.
        if (rows.isEmpty()) {
            return null;
        }
        // Marking comes before conversion so that IsValidInWhere is among the fields toBinding
        // copies into the attributes.
        markLookupKeys(table, rows);
        Binding[] columns = new Binding[rows.size()];
        for (int i = 0; i < columns.length; i++) {
            // The ordinal is the row's position in the filtered list, starting at 0.
            columns[i] = toBinding(i, rows.get(i));
        }
        return columns;
    }

    /**
     * Marks the columns that select one of a view's GraphQL paths (the keys of other:possiblePaths,
     * such as the id of a lookup) as usable in WHERE, so a criterion on them reaches the operation.
     */
    private void markLookupKeys(String table, List<ConnectionInfo> rows) throws Exception {
        for (ConnectionInfo t : getTables()) {
            String name = t.getValue("TableName");
            // With a null table the paths of every table are checked against all rows.
            if (table != null && !table.equalsIgnoreCase(name)) {
                continue;
            }
            for (RequestRewriter.PathChoice path : RequestRewriter.parsePaths(t.getValue("other:possiblePaths"))) {
                for (ConnectionInfo row : rows) {
                    // The TableName check keeps one table's path from marking a column of the same
                    // name in another table when rows of several tables are present.
                    if (path.required().contains(MapUtil.normalize(row.getValue("ColumnName")))
                            && name.equalsIgnoreCase(row.getValue("TableName"))) {
                        row.setValue("IsValidInWhere", "true");
                    }
                }
            }
        }
    }

    /** A column row as a binding; every field beyond the standard ones becomes an attribute. */
    static Binding toBinding(int ordinal, ConnectionInfo row) {
        Map<String, String> attributes = new Hashtable<>();
        for (String name : row.getNames()) {
            attributes.put(name, row.getValue(name));
        }
        // Missing fields fall back: with no DataTypeName and no ColumnSize the column is a VARCHAR
        // of size 2000 with precision 2000; a non-string type without ColumnSize gets size 0.
        String typeName = MapUtil.ifEmpty(row.getValue("DataTypeName"), "string");
        int size = MapUtil.toInt(row.getValue("ColumnSize"), typeName.equals("string") ? 2000 : 0);
        return new Binding(ordinal, row.getValue("BaseCatalogName"), row.getValue("BaseSchemaName"),
                row.getValue("TableName"), row.getValue("ColumnName"), toSqlType(typeName), Types.OTHER, size,
                MapUtil.toInt(row.getValue("NumericPrecision"), size), MapUtil.toInt(row.getValue("NumericScale"), 0),
                MapUtil.toBoolean(row.getValue("IsDBGenerated"), false), false,
                MapUtil.toBoolean(row.getValue("IsHidden"), false), MapUtil.toBoolean(row.getValue("IsNullable"), true),
                MapUtil.toBoolean(row.getValue("IsReadOnly"), false), MapUtil.toBoolean(row.getValue("IsKey"), false), false,
                row.getValue("Description"), row.getValue("References"), attributes);
    }

    /** The java.sql.Types code of a metadata type name. */
    static int toSqlType(String typeName) {
        // Names are compared after MapUtil.normalize; an unlisted name maps to VARCHAR, so "float"
        // gives DOUBLE, "timespan" gives TIME and "guid" gives VARCHAR.
        switch (MapUtil.normalize(typeName)) {
            case "int": case "integer": case "int32": return Types.INTEGER;
            case "long": case "int64": case "bigint": return Types.BIGINT;
            case "short": case "int16": case "smallint": return Types.SMALLINT;
            case "tinyint": return Types.TINYINT;
            case "bool": case "boolean": return Types.BOOLEAN;
            case "real": return Types.REAL;
            case "double": case "float": return Types.DOUBLE;
            case "decimal": case "numeric": return Types.DECIMAL;
            case "datetime": case "timestamp": return Types.TIMESTAMP;
            case "date": return Types.DATE;
            case "time": case "timespan": return Types.TIME;
            case "binary": case "varbinary": return Types.VARBINARY;
            case "longvarbinary": return Types.LONGVARBINARY;
            default: return Types.VARCHAR;
        }
    }

    private Binding[] systemColumns(String table, String script) throws Exception {
        ScriptRunner.ScriptInfo info = ScriptRunner.info(script);
        // The script's columns come first, then each input not already declared under the same
        // name (ignoring case); the "*" input is never added. Columns Id and Name with inputs name
        // and Limit give Id, Name, Limit.
        List<ScriptRunner.Declaration> declared = new ArrayList<>(info.columns);
        for (ScriptRunner.Declaration input : info.inputs) {
            if (!"*".equals(input.name) && declared.stream().noneMatch(d -> d.name.equalsIgnoreCase(input.name))) {
                declared.add(input);
            }
        }
        Binding[] columns = new Binding[declared.size()];
        for (int i = 0; i < columns.length; i++) {
            ScriptRunner.Declaration d = declared.get(i);
            int type = toSqlType(d.type);
            // Following toBinding's argument order, each script column is nullable and read-only,
            // not a key, with precision and scale 0 and size 2000 only for VARCHAR.
            columns[i] = new Binding(i, connection.getDefaultCatalog(), connection.getDefaultSchema(), table, d.name,
                    type, Types.OTHER, type == Types.VARCHAR ? 2000 : 0, 0, 0, false, false, false, true, true, false, false,
                    null, null, null);
        }
        return columns;
    }

    @Override
    public List<ConnectionInfo> readSystemTable(String name, ConnectionInfo input) throws Exception {
        String script = ScriptRunner.findScript(name);
        // An unknown table name fails instead of returning no rows.
        if (script == null) {
            throw new MetadataException("MetadataProvider", "The table " + name + " does not exist.");
        }
        List<ConnectionInfo> rows = ScriptRunner.run(script, new SessionContext(connection, input), "GET");
        for (ConnectionInfo row : rows) {
            for (String[] names : FIELD_NAMES) {
                // A value is only copied when the standard name is absent, so a row holding
                // TableType=VIEW and no Type gains Type=VIEW, while an existing Type is left
                // alone.
                if (!row.hasValue(names[0]) && row.hasValue(names[1])) {
                    row.setValue(names[0], row.getValue(names[1]));
                }
            }
        }
        return rows;
    }
}
