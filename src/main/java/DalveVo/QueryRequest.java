package DalveVo;

/**
 * The graphqladoSelect operation's view of its session: the statement the engine asks of one view
 * ("statement": its columns, WHERE conjuncts, ORDER BY), the view's columns ("columns"), its table
 * item from the connection's metadata, and the query's store, which keeps the offsets of the next
 * page between the calls of one query.
 */
class QueryRequest implements StatementExecutor, ProcedureArgument {
    private final SessionContext session;
    private final SelectStatement statement;
    private final Binding[] columns;
    private final ConnectionInfo tableInfo;

    QueryRequest(SessionContext session) throws MetadataException {
        this.session = session;
        // Cleared first, so a page that never calls setNextPage(true) ends paging instead of
        // inheriting an earlier page's flag.
        session.setObject("nextPage", null);
        String table = session.getProperty("Table");
        tableInfo = findTable(table);
        Binding[] given = session.getObject("columns");
        // Columns given by the engine win. Otherwise they are read with the connection's default
        // schema and catalog.
        columns = given != null ? given : readColumns(table);
        SelectStatement asked = session.getObject("statement");
        if (asked == null) {
            // read directly (sys_data with a Table input): every column, no criteria
            asked = new SelectStatement();
            // With no statement, the table is read with every column and no criteria.
            asked.getColumns().add(new ColumnReference("*"));
        }
        statement = asked;
    }

    /** The table's item, read once per query. */
    private ConnectionInfo findTable(String table) throws MetadataException {
        // The item is cached in the settings under TableInfo, so the table list is read only on
        // the first call.
        ConnectionInfo info = (ConnectionInfo) SettingsParser.get(getSettings(), "TableInfo");
        if (info == null) {
            try {
                for (ConnectionInfo item : CoreOperation.provider(session).getTables()) {
                    // There is no break, so when several items match ignoring case, the last one
                    // is kept.
                    if (MapUtil.equalsIgnoreCase(item.getValue("TableName"), table)) {
                        info = item;
                    }
                }
            } catch (Exception e) {
                throw ExceptionUtil.wrap(e);
            }
            if (info == null) {
                throw ErrorFactory.create(ErrorCategory.METADATA, "The table '{0}' does not exist.", table);
            }
            SettingsParser.put(getSettings(), "TableInfo", info);
        }
        return info;
    }

    private Binding[] readColumns(String table) throws MetadataException {
        try {
            ConnectionProperties2 connection = getConnectionProperties();
            return CoreOperation.provider(session).getColumns(connection.getDefaultSchema(), connection.getDefaultCatalog(), table);
        } catch (Exception e) {
            throw ExceptionUtil.wrap(e);
        }
    }

    @Override
    public SelectStatement getStatement() {
        return statement;
    }

    @Override
    public ConnectionInfo getTableInfo() {
        return tableInfo;
    }

    @Override
    public Binding[] getColumns() {
        return columns;
    }

    @Override
    public Binding getField(Owner expression) {
        // Only plain column references resolve; any other expression gives null.
        return expression instanceof ColumnReference ? new ColumnLookup(columns).findBinding(expression.getName()) : null;
    }

    @Override
    public ConnectionProperties2 getConnectionProperties() {
        return session.getConnection();
    }

    @Override
    public Settings getSettings() {
        return session.getSettings();
    }

    @Override
    public void setNextPage(boolean nextPage) {
        // False stores null, the same as the cleared state, rather than Boolean.FALSE.
        session.setObject("nextPage", nextPage ? Boolean.TRUE : null);
    }

    @Override
    public void writeRow(ConnectionInfo row) {
        session.writeRow(row);
    }
}
