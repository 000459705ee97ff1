package DalveVo;

/**
 * What a request rewriter reads: the statement asked of one table, the table's metadata and
 * columns, the connection's properties, and the store kept for the query between its pages.
 */
interface StatementExecutor {
    /**
     * The SELECT asked of the one table, as the rewriter reads and may rewrite it.
     */
    SelectStatement getStatement();

    /** The table's metadata item (TableName, other:possiblePaths, other:paginationObjects, ...). */
    ConnectionInfo getTableInfo();

    /** The table's columns. */
    Binding[] getColumns();

    /** The column an expression names; null when it names none of the table's columns. */
    Binding getField(Owner expression);

    /**
     * The properties of the connection the statement runs on.
     */
    ConnectionProperties2 getConnectionProperties();

    Settings getSettings();
}
