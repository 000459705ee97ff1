package DalveVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQL engine of one connection: parses and plans statements, runs them over the connection's
 * GraphQL views, system tables and temporary tables, and holds the temporary tables.
 */
public class QuerySession implements QueryFactory {
    private final ConnectionHandle connection;
    private final SessionEnvironment environment = new SessionEnvironment(new SilentProgress(), false);
    /**
     * Keys are lower-case names, so lookups ignore case. Every access locks the map.
     */
    private final Map<String, TempTable> temporaryTables = new HashMap<>();

    public QuerySession(ConnectionHandle connection) {
        this.connection = connection;
    }

    @Override
    public Statement2 createStatement(ResultSetRequest request) throws Exception {
        ConnectionHandle2 command = request.getCommand();
        SqlStatement statement = command.getStatement();
        List<String> parameters;
        // A command that already has a tree gives its parameters from it; otherwise the text is
        // parsed.
        if (statement != null) {
            parameters = PreparedQuery.collectParameters(statement, new ArrayList<>());
        } else {
            SqlParser parser = new SqlParser(command.getText());
            statement = parser.parse();
            parameters = parser.getParameters();
        }
        // The result of visit replaces the statement, since the root itself may be rewritten.
        statement = (SqlStatement) new ReplacingVisitor(new IfCaseRewriter()).visit(statement);
        if (statement instanceof SelectStatement) {
            replaceOrderByAliases((SelectStatement) statement);
        }
        return new PreparedQuery(this, statement, command.getText(), parameters);
    }

    /** An ORDER BY item that names a select-list alias sorts on that item's expression. */
    private static void replaceOrderByAliases(SelectStatement select) throws Exception {
        for (OrderByItem item : select.getOrderBy()) {
            Owner key = item.getExpression();
            for (SqlExpression column : select.getColumns()) {
                // Only an unqualified reference can be an alias; a qualified one names a table
                // column. The first matching select item wins.
                if (key instanceof ColumnReference && ((ColumnReference) key).getTable() == null
                        && MapUtil.equalsIgnoreCase(column.getAlias(), key.getName())) {
                    new NodeReplacer(key, column).visit(item);
                    break;
                }
            }
        }
    }

    @Override
    public ResultSet2 openResultSet(Statement2 statement, QueryContext parameters, int maxRows) throws Exception {
        return ((PreparedQuery) statement).open(parameters, maxRows);
    }

    @Override
    public ResultSet2 createResultSet(Statement2 query, String text, int level) throws Exception {
        // The query runs with the values createQuery stored on it and a maxRows of 0.
        return openResultSet(query, ((PreparedQuery) query).getValues(), 0);
    }

    /**
     * Makes a statement for a command and keeps the parameter values it runs with.
     *
     * @param parent the statement the command runs under, null for none
     */
    Statement2 createQuery(SessionEnvironment environment, ConnectionHandle2 command, Statement2 parent,
            QueryContext parameters) throws Exception {
        PreparedQuery query = (PreparedQuery) createStatement(new ResultSetRequest(command, 1));
        // The values are kept on the statement so that createResultSet can run it later with them.
        query.setValues(parameters);
        return query;
    }

    /** The factory that runs the queries of this session, sub-queries included: the session itself. */
    QueryFactory getOwnerQuery() {
        return this;
    }

    ConnectionSettings getSettings() {
        return connection.getSettings();
    }

    MetadataProvider getMetadataProvider() throws Exception {
        return connection.getMetadataProvider();
    }

    SessionEnvironment getEnvironment() {
        return environment;
    }

    DriverInfo getDriver() {
        return new DriverInfo(connection.getSettings());
    }

    /** The temporary table of that name (name#TEMP), or null while nothing was inserted into it. */
    TempTable getTemporaryTable(String name) {
        synchronized (temporaryTables) {
            return temporaryTables.get(name.toLowerCase());
        }
    }

    /** Drops the temporary tables whose name starts with the prefix, ignoring case. */
    void dropTemporaryTables(String prefix) {
        synchronized (temporaryTables) {
            // The prefix is lower-cased like the stored names, so the match ignores case.
            temporaryTables.keySet().removeIf(name -> name.startsWith(prefix.toLowerCase()));
        }
    }

    /** Runs an INSERT into a temporary table, which it creates the first time; gives the rows added. */
    int insert(InsertStatement insert, ResolveContext context) throws Exception {
        TableRef table = insert.getTable();
        if (!table.isTemporary()) {
            throw ErrorFactory.create(ErrorCategory.SQL,
                    "INSERT goes only into temporary tables (name#TEMP); {0} is not one.", table.getName());
        }
        // No tables are in scope, so the values are built without any row to read from.
        ExpressionFactory factory = new ExpressionFactory(insert, null, null, context);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        // Columns and values are paired by position.
        for (int i = 0; i < insert.getColumns().size(); i++) {
            names.add(insert.getColumns().get(i).getName());
            values.add(factory.valueOf(insert.getValues().get(i)));
        }
        TempTable temp;
        synchronized (temporaryTables) {
            // The table is created under the lock with the name as written and the default catalog
            // and schema. The row is added after the lock is released.
            temp = temporaryTables.computeIfAbsent(table.getName().toLowerCase(), k -> new TempTable(table.getName(),
                    connection.getSettings().getDefaultCatalog(), connection.getSettings().getDefaultSchema()));
        }
        temp.insert(names, values);
        // One VALUES row is added, so the count is always 1.
        return 1;
    }
}
