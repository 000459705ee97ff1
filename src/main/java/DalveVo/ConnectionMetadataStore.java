package DalveVo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps metadata in memory for the life of one connection.
 */
class ConnectionMetadataStore implements MetadataStore {
    private final Map<Object, Object> entries = new ConcurrentHashMap<>();

    ConnectionMetadataStore(ConnectionProperties2 connection) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ConnectionInfo> loadTables(Object marker) {
        return (List<ConnectionInfo>) entries.get(marker);
    }

    @Override
    public void saveTables(Object marker, List<ConnectionInfo> tables) {
        entries.put(marker, tables);
    }

    @Override
    public Binding[] loadColumns(Object marker, String table) {
        return (Binding[]) entries.get(marker);
    }

    @Override
    public void saveColumns(Object marker, String table, Binding[] columns) {
        entries.put(marker, columns);
    }

    @Override
    public void clear() {
        entries.clear();
    }
}
