package DalveVo;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The core operations of the scripts: list the indexes, create a schema file, clear the metadata
 * cache and install a licence.
 */
class CoreOperation implements MetadataSource {
    private final String op;

    CoreOperation(String op) {
        this.op = op;
    }

    @Override
    public void initialize(SessionContext session) throws MetadataException {
        try {
            switch (op) {
                case "coreListIndexes":
                    listIndexes(session);
                    break;
                case "coreCreateSchema":
                    createSchema(session);
                    break;
                case "coreClearMetadataCache":
                    MetadataProvider provider = provider(session);
                    if (provider instanceof CachedMetadataProvider) {
                        ((CachedMetadataProvider) provider).clear();
                    }
                    break;
                case "coreInstallLicense":
                    throw new MetadataException(op, "Licences cannot be installed: there is no licence server or key for this driver. "
                            + LicenseManager.NOT_INSTALLED);
                default:
                    throw new MetadataException(op, "The operation " + op + " is not supported.");
            }
        } catch (MetadataException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionUtil.wrap(e);
        }
    }

    @Override
    public String getCatalogName() {
        return null;
    }

    /** The metadata provider of the session's connection. */
    static MetadataProvider provider(SessionContext session) throws Exception {
        return provider(session.getConnection());
    }

    /** The connection's metadata provider, made on first use as MetadataCacheFactory chooses it. */
    static MetadataProvider provider(ConnectionProperties2 connection) throws Exception {
        Object provider = connection.getAttributes().get("MetadataProvider");
        if (provider == null) {
            provider = new MetadataCacheFactory().create(connection);
            connection.getAttributes().put("MetadataProvider", provider);
        }
        return (MetadataProvider) provider;
    }

    /** One row per key column: the key of each table is its primary index. */
    private void listIndexes(SessionContext session) throws Exception {
        ConnectionProperties2 connection = session.getConnection();
        String table = session.getConnectionInfo().getValue("TableName");
        Binding[] columns = provider(session).getColumns(connection.getDefaultSchema(), connection.getDefaultCatalog(), table);
        for (Binding column : columns == null ? new Binding[0] : columns) {
            if (column.isKey()) {
                session.setField("IndexName", "PK_" + column.getTableName());
                session.setField("ColumnName", column.getColumnName());
                session.setField("CatalogName", connection.getDefaultCatalog());
                session.setField("SchemaName", connection.getDefaultSchema());
                session.setField("TableName", column.getTableName());
                session.setField("IsUnique", "true");
                session.setField("IsPrimary", "true");
                session.setField("Type", "PRIMARY");
                session.setField("SortOrder", "ASC");
                session.writeRow();
            }
        }
    }

    private void createSchema(SessionContext session) throws Exception {
        ConnectionProperties2 connection = session.getConnection();
        ConnectionInfo input = session.getConnectionInfo();
        String table = input.getValue("TableName");
        Binding[] columns = provider(session).getColumns(connection.getDefaultSchema(), connection.getDefaultCatalog(), table);
        if (columns == null) {
            throw new MetadataException(op, "The table " + table + " does not exist.");
        }
        SchemaFileWriter writer = new SchemaFileWriter(namespace());
        writer.writeHeader(table);
        writer.writeTitle(table);
        for (ConnectionInfo t : provider(session).getTables()) {
            if (table.equalsIgnoreCase(t.getValue("TableName"))) {
                writer.writeComment(t.getValue("Description"));
            }
        }
        for (Binding column : columns) {
            writer.writeColumn(column.getColumnName(), MapUtil.ifEmpty(column.getAttribute("DataTypeName"), "string"),
                    column.getAttribute("default"), column.isKey());
            for (Map.Entry<String, String> a : column.getAttributes().entrySet()) {
                if (a.getKey().startsWith("other:")) {
                    writer.writeAttribute(a.getKey(), a.getValue());
                }
            }
            if (column.getDescription() != null) {
                writer.writeProperty(column.getColumnName(), column.getDescription());
            }
        }
        writer.writeEnd(table);
        writer.writeFooter(MapUtil.ifEmpty(input.getValue("getop"), "graphqladoSelect"));
        byte[] data = writer.getText().getBytes(StandardCharsets.UTF_8);
        String fileName = input.getValue("FileName");
        Object stream = session.getAttribute("FileStream");
        if (!MapUtil.isEmpty(fileName)) {
            try (OutputStream out = new FileOutputStream(fileName)) {
                out.write(data);
            }
        } else if (stream instanceof OutputStream) {
            ((OutputStream) stream).write(data);
            ((OutputStream) stream).flush();
        } else {
            session.setField("FileData", MapUtil.base64Encode(data));
        }
        session.setField("Result", "Success");
        session.writeRow();
    }

    /** The script namespace of the system tables' own scripts. */
    private static String namespace() throws MetadataException {
        String text = SystemTables.getDefault().getScript("SYS_TABLES.RSD");
        int start = text.indexOf("xmlns:rsb=\"") + 11;
        return text.substring(start, text.indexOf('"', start));
    }
}
