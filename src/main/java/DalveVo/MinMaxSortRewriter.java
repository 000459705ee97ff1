/*
 * rewriteQuery accepts only a plain single-table select with one column and no GROUP BY, HAVING or
 * LIMIT, returning null whenever a check fails. isMinMaxOrderField vets each column and stores
 * usable calls in sortTerms; rewriteQuery then builds an inner copy of the block that selects the
 * bare column, sorted ascending for MIN and descending for MAX with a limit of one, and wraps it
 * in an outer select applying the same function to the inner alias. createPlan lets planning
 * proceed only when coverage is not None and, if Partial, the statement resolves completely.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a single-column query whose select terms are all MIN or MAX over one shared column
 * into an outer aggregate over an inner ordered subquery limited to one row.
 */
class MinMaxSortRewriter extends QueryRewriter {

    private static String MIN_KEYWORD = "MIN";
    private static String MAX_KEYWORD = "MAX";

    /**
     * Filled by isMinMaxOrderField and read by rewriteQuery's loop over the accepted calls.
     */
    private List<FunctionCall> sortTerms = new ArrayList<FunctionCall>();

    public MinMaxSortRewriter(QueryContext query, FunctionProvider lookup) {
        super(query, lookup);
    }

    /**
     * Returns true for a MIN or MAX call on exactly one column even when isExcluded rejects the
     * function; such a call is not added to sortTerms, which can leave rewriteQuery with no terms
     * and make it return null.
     */
    private boolean isMinMaxOrderField(Owner item) throws Exception {
        FunctionDef function = lookupFunction(item);
        if (function == null) {
            return false;
        }

        if (ValueUtil.equalsIgnoreCase(function.getName(), MIN_KEYWORD) ||
                ValueUtil.equalsIgnoreCase(function.getName(), MAX_KEYWORD)) {
            FunctionCall funcExpr = (FunctionCall) item;
            NodeList argList = funcExpr.getArguments();

            // Only single column expressions are processed.
            if ((argList != null) && (argList.size() == 1) &&
                    (argList.get(0) instanceof ColumnReference)) {
                if (!isExcluded(function)) {
                    sortTerms.add(funcExpr);
                }
                return true;
            }
        }

        return false;
    }

    @Override
    protected SelectStatement rewriteQuery(QueryContext aQCE) throws Exception {
        PreparedQuery query = aQCE.getQuery();
        SelectStatement queryBlock = query.getStatement().getQueryBlock();

        if (!(queryBlock instanceof SelectStatement)) {
            return null;
        }

        if ((queryBlock.getGroupBy() != null) && (queryBlock.getGroupBy().size() > 0)) {
            return null;
        }

        if (queryBlock.getHaving() != null) {
            return null;
        }

        if (queryBlock.getLimit() != null) {
            return null;
        }

        NodeList columnList = queryBlock.getColumns();
        // Exactly one select column is required, so the all-columns check below runs over a single
        // term.
        if ((columnList == null) || ((columnList != null) && (columnList.size() != 1))) {
            return null;
        }

        TableRef from = queryBlock.getFrom();

        // Joins, subqueries, table functions and lateral sources are left untouched.
        if (from.isJoin() || from.isSubquery() || from.isFunction() || from.isLateral()) {
            return null;
        }

        //
        // Verify that all select fields are MIN or MAX functions.
        //
        for (SqlExpression sc : queryBlock.getColumns()) {
            if (!isMinMaxOrderField(sc)) {
                return null;
            }
        }

        //
        // Process all of the aggregate functions.
        //

        ColumnReference firstCol = null;
        FunctionCall firstFunc = null;
        NodeList columns = null;
        for (FunctionCall orderspec : sortTerms) {
            NodeList argList = orderspec.getArguments();

            // At this point, the argument count has already been checked to be 1.
            if ((argList != null) && (argList.size() <= 1)) {
                Owner expr = (Owner) argList.get(0);
                if (!(expr instanceof ColumnReference)) {
                    return null;
                }

                ColumnReference col = (ColumnReference) expr;
                if (firstCol == null) {
                    firstCol = col;
                    firstFunc = orderspec;
                } else {
                    // Column and function names are compared ignoring case; any mismatch with the
                    // first term abandons the rewrite.
                    if (!ValueUtil.equalsIgnoreCase(firstCol.getName(), col.getName()) ||
                          !ValueUtil.equalsIgnoreCase(firstFunc.getName(), orderspec.getName())) {
                        // Don't allow any order by fields with different
                        // columns or functions.
                        return null;
                    }
                }

                // The new column keeps the call's alias, which the outer aggregate refers to by
                // name.
                ColumnReference newcol = new ColumnReference(from.clone(), col.getName(), orderspec
                        .getAlias());

                if (columns == null) {
                    columns = new NodeList();
                }

                columns.add(newcol);
            } else {
                return null;
            }
        }

        // This happens when there are no select terms or every term was excluded.
        if (firstCol == null) {
            return null;
        }

        // Example: SELECT MAX(price) AS p FROM t WHERE x becomes an outer MAX(p) over the inner
        // block with column price AS p, the same WHERE, ORDER BY price descending and LIMIT 1,
        // aliased with the original table alias.
        boolean asc = ValueUtil.equalsIgnoreCase(firstFunc.getName(), MIN_KEYWORD);

        SelectStatement inner = queryBlock.clone();

        inner.setColumns(columns);

        ColumnReference newc = new ColumnReference(from.clone(), firstCol.getName());

        OrderByItem orderItem = new OrderByItem(newc, (asc) ? SortDirection.Asc : SortDirection.Desc, true,
                false);

        NodeList orderBy = new NodeList();
        orderBy.add(orderItem);

        inner.setOrderBy(orderBy);

        // A numeric constant 1 limits the inner block to its first row, which holds the extreme
        // value after sorting.
        inner.setLimit(new Constant(null, false, new ValueReader(ValueType.NUMBER, "1"), -1));

        NodeList outerColumns = new NodeList();
        for (SqlExpression selCol : (NodeList<SqlExpression>) columns) {
            NodeList outerArgList = new NodeList();
            outerArgList.add(new ColumnReference(selCol.getAlias()));
            FunctionCall outerCall = new FunctionCall((asc) ? MIN_KEYWORD : MAX_KEYWORD, outerArgList);
            outerColumns.add(outerCall);
        }

        TableRef subqFrom = new TableRef(inner, from.getAlias());

        SelectStatement outerSelect = new SelectStatement();

        outerSelect.setFrom(subqFrom);

        outerSelect.setColumns(outerColumns);

        return outerSelect;
    }

    @Override
    protected QueryPlan createPlan(PlanContext aCxt, QueryContext aQCE,
                                      boolean aExpand) throws Exception {
        PreparedQuery query = aQCE.getQuery();
        CatalogManager catalogs = aCxt.getCatalogManager(aQCE);

        // No coverage gives no plan; partial coverage resolves the statement against the catalogs
        // and gives no plan unless resolution is complete; any other coverage goes straight to the
        // superclass.
        switch (catalogs.getCoverage()) {
        case None:
            return null;

        case Partial: {
            ResolutionState resolution = PlanBuilder.createResolutionState(aQCE);
            QueryResolver resolver = new QueryResolver(
                    query.getStatement(), aCxt.getConnection(), aCxt.getOptions(), resolution);

            resolver.resolve(catalogs, false);

            resolution.update(catalogs, resolver.getResults());

            if (!resolver.isComplete(false)) {
                return null;
            }

            break;
        }
        default:
            break;
        }

        return super.createPlan(aCxt, aQCE, aExpand);
    }
}
