package DalveVo;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Keeps metadata in the cache database: CacheConnection (with CacheDriver) when set, else an H2
 * file in CacheLocation. Each column is one row of the column-metadata table; each table is one
 * row without a column name whose ExtraInfo holds the table's attributes. The table is named by
 * the schema cache prefix, so endpoints don't share entries.
 */
class SchemaMetadataStore implements MetadataStore {
    private final ConnectionProperties2 connection;
    private final String prefix;
    private JdbcQueryFactory factory;
    private IndexInfoTable table;

    SchemaMetadataStore(ConnectionProperties2 connection, String schemaCachePrefix) {
        this.connection = connection;
        this.prefix = !MapUtil.isEmpty(schemaCachePrefix) ? schemaCachePrefix
                : "C" + Integer.toHexString(MapUtil.nullToEmpty(connection.get("URL")).hashCode());
    }

    /** Opens the cache database for one call, and creates the table when it is missing. */
    private Connection open() throws Exception {
        String url = connection.get("CacheConnection");
        if (MapUtil.isEmpty(url)) {
            String location = MapUtil.expandEnvironment(MapUtil.ifEmpty(connection.get("CacheLocation"), "."),
                    MapUtil.getSystemProperty("user.home", "."));
            url = "jdbc:h2:file:" + new File(location.replace('\\', File.separatorChar), "metadata").getAbsolutePath();
        } else if (!MapUtil.isEmpty(connection.get("CacheDriver"))) {
            Class.forName(connection.get("CacheDriver"));
        }
        Connection database = DriverManager.getConnection(url);
        factory = new JdbcQueryFactory(database);
        if (table == null) {
            table = new IndexInfoTable(new TableRef(null, null, prefix + "_ColumnMetadata", null));
            run(table.getInsertQuery());
        }
        return database;
    }

    private void run(QueryExecutor executor) throws Exception {
        try {
            executor.open(factory);
        } finally {
            executor.close();
        }
    }

    /** The rows kept for one table, or for every table with a null name. */
    private Binding[] read(String tableName) throws Exception {
        QueryExecutor query = table.buildFilteredQuery(connection.getDefaultCatalog(), connection.getDefaultSchema(), tableName);
        try {
            return table.readRows(query.open(factory));
        } finally {
            query.close();
        }
    }

    private void write(String tableName, List<Binding> rows) throws Exception {
        run(table.buildSchemaQuery(connection.getDefaultCatalog(), connection.getDefaultSchema(), tableName));
        ExtraInfoParser extra = new ExtraInfoParser();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (Binding b : rows) {
            Object[] values = { b.getOrdinal(), b.getCatalogName(), b.getSchemaName(), b.getTableName(), b.getColumnName(),
                b.getColumnSize(), b.getPrecision(), b.getScale(), b.getDataType(), b.getBinaryDataType(), b.isDbGenerated(),
                b.isOwnedByDb(), b.isHidden(), b.isNullable(), b.isReadOnly(), b.isKey(), b.isAutoIncrement(), b.getDescription(),
                b.getReference(), extra.format(b.getAttributes()), now };
            QueryContext parameters = new QueryContext(values.length);
            for (int i = 0; i < values.length; i++) {
                parameters.add(new ColumnInfo("@p" + i, values[i]));
            }
            run(new QueryExecutor(table.newInsertQuery(), parameters));
        }
    }

    @Override
    public synchronized List<ConnectionInfo> loadTables(Object marker) throws Exception {
        try (Connection database = open()) {
            List<ConnectionInfo> tables = new ArrayList<>();
            for (Binding b : read(null)) {
                if (MapUtil.isEmpty(b.getColumnName())) {
                    ConnectionInfo item = new ConnectionInfo();
                    for (Map.Entry<String, String> a : b.getAttributes().entrySet()) {
                        item.setValue(a.getKey(), a.getValue());
                    }
                    tables.add(item);
                }
            }
            return tables.isEmpty() ? null : tables;
        }
    }

    @Override
    public synchronized void saveTables(Object marker, List<ConnectionInfo> tables) throws Exception {
        try (Connection database = open()) {
            for (ConnectionInfo item : tables) {
                Map<String, String> attributes = new Hashtable<>();
                for (String name : item.getNames()) {
                    attributes.put(name, item.getValue(name));
                }
                String name = item.getValue("TableName");
                List<Binding> rows = new ArrayList<>();
                for (Binding b : read(name)) {
                    if (!MapUtil.isEmpty(b.getColumnName())) {
                        rows.add(b);
                    }
                }
                rows.add(new Binding(-1, connection.getDefaultCatalog(), connection.getDefaultSchema(), name, "", 0, 0, 0, 0, 0,
                        false, false, false, true, true, false, false, item.getValue("Description"), null, attributes));
                write(name, rows);
            }
        }
    }

    @Override
    public synchronized Binding[] loadColumns(Object marker, String tableName) throws Exception {
        try (Connection database = open()) {
            List<Binding> columns = new ArrayList<>();
            for (Binding b : read(tableName)) {
                if (!MapUtil.isEmpty(b.getColumnName())) {
                    columns.add(b);
                }
            }
            return columns.isEmpty() ? null : columns.toArray(new Binding[0]);
        }
    }

    @Override
    public synchronized void saveColumns(Object marker, String tableName, Binding[] columns) throws Exception {
        try (Connection database = open()) {
            List<Binding> rows = new ArrayList<>(java.util.Arrays.asList(columns));
            for (Binding b : read(tableName)) {
                if (MapUtil.isEmpty(b.getColumnName())) {
                    rows.add(b);
                }
            }
            write(tableName, rows);
        }
    }

    @Override
    public synchronized void clear() throws Exception {
        try (Connection database = open()) {
            run(table.buildSchemaQuery(null, null, null));
        }
    }
}
