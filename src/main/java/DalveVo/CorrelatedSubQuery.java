package DalveVo;

import java.util.List;

/**
 * A sub-query that reads columns of the enclosing query's row: each such column stands in it as a
 * parameter (@outer:1, @outer:2, ...), given the column's value of the row it runs for. It runs
 * again for every row.
 */
class CorrelatedSubQuery extends ScalarSubQuery {
    private final List<String> names;
    private final List<Expression> outer;
    private RowSource row;

    /**
     * @param names the parameters that stand for the enclosing query's columns
     * @param outer those columns, over the enclosing query's rows
     */
    CorrelatedSubQuery(ConnectionHandle2 query, String alias, boolean anyColumns, List<String> names, List<Expression> outer,
            QuerySession session, ResolveContext context) {
        super(query, alias, anyColumns, true, session, context);
        this.names = names;
        this.outer = outer;
    }

    @Override
    public ValueNode evaluateRow(RowSource rowSource) throws Exception {
        this.row = rowSource;
        return super.evaluateRow(rowSource);
    }

    /** Runs with the enclosing query's parameters and the values of its columns in the current row. */
    @Override
    protected PreparedQuery buildQuery(SelectStatement query, QueryContext parameters) throws Exception {
        QueryContext values = new QueryContext();
        QueryContext given = parameters != null ? parameters : getExecutionContext().getParameters();
        for (int i = 0; i < given.size(); i++) {
            values.add(given.get(i));
        }
        for (int i = 0; i < names.size(); i++) {
            Value value = outer.get(i).fetchValue(row);
            values.add(new ColumnInfo(names.get(i), value.isNull() ? null : value.getValue(), outer.get(i).getResultType()));
        }
        return super.buildQuery(query, values);
    }
}
