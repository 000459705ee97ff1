package DalveVo;

import java.util.List;

/**
 * Where a connection reads its metadata: the tables (views, temporary tables), the columns of a
 * table, and the rows of the system tables.
 */
interface MetadataProvider {
    /** One item per table: BaseCatalogName, BaseSchemaName, TableName, TableType, Description, other:*. */
    List<ConnectionInfo> getTables() throws Exception;

    /**
     * The columns of a table, a system table included; null when there is no such table. A null
     * table gives the columns of every view and temporary table.
     */
    Binding[] getColumns(String schema, String catalog, String table) throws Exception;

    /** The rows of a system table for the given inputs, under the table's column names. */
    List<ConnectionInfo> readSystemTable(String name, ConnectionInfo input) throws Exception;
}
