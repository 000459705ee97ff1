/*
 * Turns a SELECT into a SelectCursor. The statement first goes through PlanBuilder.rewrite, then a
 * PlanBuilder joins and groups its tables, and the select list, filter and ORDER BY are converted
 * in the scope that builder gives. plan.prepare runs only after all of these expressions have been
 * converted. analyze separately walks a statement's tree and gathers its function call nodes into
 * the scope's items.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans a SELECT: binds the select list, WHERE and ORDER BY to the columns of its tables (joined
 * by the PlanBuilder), tells the tables' scans what the query asks, and gives the cursor that
 * filters, sorts, limits and projects the rows.
 */
class Planner implements PlanFactory {
    @Override
    public ResultSet2 create(SqlStatement statement, QuerySession context, ResolveContext options) throws Exception {
        if (!(statement instanceof SelectStatement)) {
            throw ErrorFactory.create(ErrorCategory.SQL, "Only SELECT gives rows: {0}", String.valueOf(statement));
        }
        // rewrite may return a new statement (the MIN/MAX rewrite) or the one given; all later
        // steps use what it returns.
        SelectStatement select = PlanBuilder.rewrite(context, (SelectStatement) statement, options);
        PlanBuilder plan = new PlanBuilder(context, select, options);
        ExpressionFactory factory = plan.getFactory();

        ExpressionList list = new ExpressionList();
        List<Expression> projection = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (SqlExpression item : select.getColumns()) {
            // A * item converts to several expressions, and each of them is labelled with the same
            // item alias.
            for (Expression expression : factory.convertItem(item)) {
                if (expression instanceof ResolvableExpression) {
                    list.addItem(0, projection.size(), (ResolvableExpression) expression);
                    // projection holds the entry addItem stored in the list, the same object
                    // factory.prepare is given, not the expression it was made from.
                    expression = list.getItems().get(list.getItems().size() - 1);
                    factory.prepare((ResolvableExpression) expression);
                }
                projection.add(expression);
                labels.add(item.getAlias());
            }
        }
        Expression where = plan.getFilter();

        List<Expression> orderKeys = new ArrayList<>();
        for (OrderByItem item : select.getOrderBy()) {
            orderKeys.add(factory.convert(item.getExpression()));
        }

        // Example: LIMIT 100 with a query limit of 50 gives 50; no LIMIT (-1) with 50 gives 50; a
        // query limit of 0 leaves the LIMIT as written.
        int limit = select.getLimit() == null ? -1 : select.getLimit().getReader().getNumber(null).intValue();
        if (options.getQueryLimit() > 0 && (limit < 0 || options.getQueryLimit() < limit)) {
            limit = options.getQueryLimit();
        }

        Binding[] columns = new Binding[projection.size()];
        for (int i = 0; i < columns.length; i++) {
            ColumnDescriptor column = projection.get(i).describe(i, 0);
            // Only a non-column expression with an alias is relabelled; columns and unaliased
            // expressions keep the description they give.
            columns[i] = labels.get(i) == null || projection.get(i) instanceof ResolvableExpression ? column
                    : ColumnDescriptor.derive(i, column.getTableName(), column.getTableAlias(), column.getColumnName(), labels.get(i), column);
        }
        plan.prepare();
        return new SelectCursor(plan.getRows(), where, projection, columns, orderKeys, select.getOrderBy(), limit);
    }

    /** Finds what the planner evaluates itself: every function call of the statement, as the source runs none. */
    AnalysisScope analyze(AnalysisScope scope) {
        collectCalls(scope.getRequest().getCommand().getStatement(), scope.getItems());
        return scope;
    }

    private static void collectCalls(Node node, List<Object> calls) {
        // Unlike collectAggregates, every call is collected, including those in sub-queries, and
        // the walk still descends into its arguments.
        if (node instanceof FunctionCall) {
            calls.add(node);
        }
        if (node != null && node.getChildren() != null) {
            for (Node child : node.getChildren()) {
                collectCalls(child, calls);
            }
        }
    }
}
