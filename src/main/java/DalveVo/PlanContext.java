package DalveVo;

/**
 * Where a query is planned: the session it runs in and the context it is resolved with.
 */
class PlanContext {
    private final QuerySession session;
    private final ResolveContext options;

    PlanContext(QuerySession session, ResolveContext options) {
        this.session = session;
        this.options = options;
    }

    /** What the catalog knows of the tables of a query. */
    CatalogManager getCatalogManager(QueryContext query) {
        // Built anew on each call from the statement of the query's prepared query; nothing is
        // kept here.
        return new CatalogManager(session, options, query.getQuery().getStatement());
    }

    QuerySession getConnection() {
        return session;
    }

    ResolveContext getOptions() {
        return options;
    }
}
