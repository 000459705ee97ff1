/*
 * Holds one parsed SQL statement and runs it against its session: open picks the path by statement
 * kind, with an INSERT going to the session, an EXEC to ProcedureCall and anything else to a new
 * Planner. getColumns answers from a separate planning pass made with the values given to
 * setValues, and caches the array it gets. Each run's ResolveContext is given the same tables map,
 * so table columns gathered in one run stay available to later runs until close clears them.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A statement of a QuerySession: its syntax tree, its parameters, and, once it ran, its update
 * count. The columns of the tables it reads are kept for each run.
 */
class PreparedQuery implements Statement2 {
    private final QuerySession session;
    private final SqlStatement statement;
    private final String text;
    private final List<ColumnInfo> parameters = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private final Map<String, Binding[]> tables = new HashMap<>();
    private QueryContext values;
    private Binding[] columns;
    private int updateCount = -1;

    /**
     * One entry per name, in the given order, each with a null value; the values are supplied
     * later, when the statement is opened.
     */
    PreparedQuery(QuerySession session, SqlStatement statement, String text, List<String> parameterNames) {
        this.session = session;
        this.statement = statement;
        this.text = text;
        for (String name : parameterNames) {
            parameters.add(new ColumnInfo(name, null));
        }
    }

    /** The names of the parameters in a tree, in order. */
    static List<String> collectParameters(Node node, List<String> names) {
        // A name that repeats is kept once, at its first position, so a tree naming @a, @b, @a
        // yields two entries.
        if (node instanceof ParameterRef && !names.contains(node.getName())) {
            names.add(node.getName());
        }
        // A null node fails the instanceof test above and stops here, so the recursion can safely
        // walk children that are null.
        if (node != null && node.getChildren() != null) {
            for (Node child : node.getChildren()) {
                collectParameters(child, names);
            }
        }
        return names;
    }

    QuerySession getSession() {
        return session;
    }

    SqlStatement getStatement() {
        return statement;
    }

    /** Keeps parameter values to run with when none are given. */
    void setValues(QueryContext values) {
        this.values = values;
    }

    QueryContext getValues() {
        return values;
    }

    /** Runs the statement: a query gives its rows, an INSERT its update count and no rows. */
    ResultSet2 open(QueryContext parameters, int maxRows) throws Exception {
        // The shared tables map is passed in, so any columns it already holds are visible to this
        // run.
        ResolveContext context = new ResolveContext(parameters, maxRows, false, session.getEnvironment(), tables);
        context.setSession(session);
        if (statement instanceof InsertStatement) {
            updateCount = session.insert((InsertStatement) statement, context);
            return new RowListResult(new Binding[0], new ArrayList<>());
        }
        // The reset keeps an earlier INSERT's count from being reported after a later run that is
        // a query or an EXEC.
        updateCount = -1;
        if (statement instanceof ExecStatement) {
            properties.put("StoredProcedure", ((ExecStatement) statement).getProcedure());
            // The field, not the method argument of the same name, is passed here: ProcedureCall
            // uses these declared names to skip bound values the statement already uses.
            return ProcedureCall.run(session, (ExecStatement) statement, context, this.parameters);
        }
        return new Planner().create(statement, session, context);
    }

    @Override
    public Binding[] getColumns() throws Exception {
        // Computed once and then cached, so a later setValues does not change the columns already
        // returned.
        if (columns == null) {
            if (statement instanceof InsertStatement || statement instanceof ExecStatement) {
                columns = new Binding[0];
            } else {
                // Unlike open, this pass uses the stored values, a row cap of 0 and true as the
                // third flag; the result is closed as soon as its columns are read.
                ResolveContext context = new ResolveContext(values, 0, true, session.getEnvironment(), tables);
                context.setSession(session);
                ResultSet2 described = new Planner().create(statement, session, context);
                columns = described.getColumns();
                described.close();
            }
        }
        return columns;
    }

    @Override
    public void close() {
        // Only the shared table map is cleared, so a later open still works and starts gathering
        // columns again.
        tables.clear();
    }

    @Override
    public List<ColumnInfo> getParameters() {
        return parameters;
    }

    @Override
    public int getUpdateCount() {
        return updateCount;
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String getText() {
        return text;
    }
}
