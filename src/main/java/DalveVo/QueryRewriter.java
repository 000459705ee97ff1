package DalveVo;

/**
 * A rewrite of a whole query that is tried before the query is planned as written: rewriteQuery
 * gives the statement to run in its place, or null when the rewrite does not fit; createPlan plans
 * that statement.
 */
abstract class QueryRewriter {
    private final FunctionProvider functions;

    /** @param query the query the rewriter is made for; createPlan is given it again */
    protected QueryRewriter(QueryContext query, FunctionProvider functions) {
        // The query is not kept here; createPlan is given it again, so a rewriter reads it from
        // there.
        this.functions = functions;
    }

    /** The function a call of the select list runs; null for anything that is not a call the engine knows. */
    protected FunctionDef lookupFunction(Owner item) throws Exception {
        return item instanceof FunctionCall ? functions.resolveFunction((FunctionCall) item, false) : null;
    }

    /** Whether a function is left as it is: one the source runs. */
    protected boolean isExcluded(FunctionDef function) {
        return function.isServerSide();
    }

    /** The statement to run in place of the query; null when the rewrite does not fit. */
    protected SelectStatement rewriteQuery(QueryContext query) throws Exception {
        // A rewriter that does not override this never fits, so createPlan gives null for it.
        return null;
    }

    /**
     * The plan of the rewritten query; null when the rewrite does not fit.
     *
     * @param expand passed on by the rewriters; the rewritten statement is planned as it is
     */
    protected QueryPlan createPlan(PlanContext context, QueryContext query, boolean expand) throws Exception {
        SelectStatement rewritten = rewriteQuery(query);
        // A null plan tells the caller to plan the query as written.
        return rewritten == null ? null : new QueryPlan(rewritten);
    }
}
