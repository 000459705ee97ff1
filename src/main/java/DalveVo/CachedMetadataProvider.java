package DalveVo;

import java.util.List;

/**
 * Reads tables and columns from a store, and from the endpoint only when the store has nothing
 * for them. The metadata cache's markers key the entries and serialize reading the same object.
 */
class CachedMetadataProvider extends DirectMetadataProvider {
    private final MetadataStore store;
    private final MetadataCache markers;

    CachedMetadataProvider(MetadataStore store, ConnectionProperties2 connection) {
        super(connection);
        this.store = store;
        this.markers = new MetadataCache(new MetadataCacheOptions(), connection.getDefaultCatalog(), connection.getDefaultSchema());
    }

    @Override
    public List<ConnectionInfo> getTables() throws Exception {
        // The marker is both the store's key and the lock, so two readers of the same object never
        // both go to the endpoint.
        Object marker = markers.resolveMetadata("SCHEMA", null, null, null);
        synchronized (marker) {
            List<ConnectionInfo> tables = store.loadTables(marker);
            // Only a null from the store goes to the endpoint.
            if (tables == null) {
                tables = super.getTables();
                store.saveTables(marker, tables);
            }
            return tables;
        }
    }

    @Override
    public Binding[] getColumns(String schema, String catalog, String table) throws Exception {
        if (table == null) {
            return getAllColumns(schema, catalog);
        }
        // A table with a script is never cached; it is read each time.
        if (ScriptRunner.findScript(table) != null) {
            return super.getColumns(schema, catalog, table);
        }
        Object marker = markers.resolveMetadata("COLUMNS", catalog, schema, table);
        synchronized (marker) {
            Binding[] columns = store.loadColumns(marker, table);
            if (columns == null) {
                columns = super.getColumns(schema, catalog, table);
                // A null result is not stored, so the next call asks again.
                if (columns == null) {
                    return null;
                }
                store.saveColumns(marker, table, columns);
            }
            return columns;
        }
    }

    /**
     * The columns of every table: from the store when it holds each table's, else read in one call
     * and kept per table.
     */
    private Binding[] getAllColumns(String schema, String catalog) throws Exception {
        List<Binding> all = new java.util.ArrayList<>();
        // getTables may itself fill the table list of the store.
        for (ConnectionInfo t : getTables()) {
            String table = t.getValue("TableName");
            Binding[] columns = store.loadColumns(markers.resolveMetadata("COLUMNS", catalog, schema, table), table);
            if (columns == null) {
                // One table missing from the store makes the whole list be read again in one call;
                // what was gathered is dropped.
                return readAllColumns(schema, catalog);
            }
            all.addAll(java.util.Arrays.asList(columns));
        }
        return all.toArray(new Binding[0]);
    }

    private Binding[] readAllColumns(String schema, String catalog) throws Exception {
        // Read without holding any marker; each table's lock is taken only when its columns are
        // saved.
        Binding[] all = super.getColumns(schema, catalog, null);
        java.util.Map<String, List<Binding>> byTable = new java.util.LinkedHashMap<>();
        for (Binding b : all == null ? new Binding[0] : all) {
            // Grouped in first-seen order; a null table name is a group of its own.
            byTable.computeIfAbsent(b.getTableName(), k -> new java.util.ArrayList<>()).add(b);
        }
        for (java.util.Map.Entry<String, List<Binding>> e : byTable.entrySet()) {
            Object marker = markers.resolveMetadata("COLUMNS", catalog, schema, e.getKey());
            // Takes the same lock that getColumns takes for that table.
            synchronized (marker) {
                store.saveColumns(marker, e.getKey(), e.getValue().toArray(new Binding[0]));
            }
        }
        return all;
    }

    /** Forgets the cached metadata, so the next call reads the endpoint again. */
    void clear() throws Exception {
        store.clear();
    }
}
