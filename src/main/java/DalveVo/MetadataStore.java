package DalveVo;

import java.util.List;

/**
 * Where a cached metadata provider keeps the tables and columns it has read. A null answer means
 * nothing is kept for that key.
 */
interface MetadataStore {
    List<ConnectionInfo> loadTables(Object marker) throws Exception;

    void saveTables(Object marker, List<ConnectionInfo> tables) throws Exception;

    /**
     * Columns are keyed by marker and table; tables by the marker alone.
     */
    Binding[] loadColumns(Object marker, String table) throws Exception;

    void saveColumns(Object marker, String table, Binding[] columns) throws Exception;

    /** Forgets what is kept. */
    void clear() throws Exception;
}
