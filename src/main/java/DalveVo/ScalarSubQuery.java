package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub-query that reads nothing of the enclosing query: run once, with the enclosing query's
 * parameters, and its values kept for every row. Its values are the first column of its rows; a
 * sub-query used as a value or in IN must give one column, one for EXISTS any.
 */
class ScalarSubQuery extends AbstractSubQuery {
    private final boolean anyColumns;

    /**
     * @param query the sub-query
     * @param alias the name its value is shown under
     * @param anyColumns whether it may give several columns (EXISTS)
     */
    ScalarSubQuery(ConnectionHandle2 query, String alias, boolean anyColumns, QuerySession session, ResolveContext context) {
        this(query, alias, anyColumns, false, session, context);
    }

    /** @param correlated whether it reads the enclosing query's row, so it runs again for each row */
    protected ScalarSubQuery(ConnectionHandle2 query, String alias, boolean anyColumns, boolean correlated, QuerySession session,
            ResolveContext context) {
        super(query, alias, null, correlated, !correlated, session, context);
        this.anyColumns = anyColumns;
    }

    @Override
    protected RowIterator createIterator(ConnectionHandle2 connection, String alias, Expression expr, boolean correlated, QuerySession parent,
            ResolveContext context) throws Exception {
        return RowIterator.over(executeSubQuery(false, context.getQueryLimit()));
    }

    @Override
    protected boolean isSupportedResult(ResultSet2 result) throws Exception {
        return anyColumns || result.getColumnCount() == 1;
    }

    @Override
    protected ValueNode buildResult(ResultSet2 result) throws Exception {
        List<Value> values = new ArrayList<>();
        RowIterator rows = RowIterator.over(result);
        for (RowSource row = rows.next(); row != null; row = rows.next()) {
            values.add(row.getColumn(0));
        }
        return new SubQueryValues(values);
    }

    /** Runs with the enclosing query's parameters when no others are given. */
    @Override
    protected PreparedQuery buildQuery(SelectStatement query, QueryContext parameters) throws Exception {
        return super.buildQuery(query, parameters != null ? parameters : getExecutionContext().getParameters());
    }
}
