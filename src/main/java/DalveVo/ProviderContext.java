package DalveVo;

/**
 * A query to give rows for: the session it runs in, its statement, and the context it is resolved
 * with.
 */
class ProviderContext {
    private final QuerySession session;
    private final SqlStatement statement;
    private final ResolveContext context;

    ProviderContext(QuerySession session, SqlStatement statement, ResolveContext context) {
        this.session = session;
        this.statement = statement;
        // The context carries this run's parameters and row cap.
        this.context = context;
    }

    QuerySession getSession() {
        return session;
    }

    SqlStatement getStatement() {
        return statement;
    }

    ResolveContext getContext() {
        return context;
    }
}
