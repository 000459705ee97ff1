package DalveVo;

/**
 * The statement a rewrite planned to run in place of the query.
 */
class QueryPlan {
    private final SelectStatement statement;

    QueryPlan(SelectStatement statement) {
        // This is the SELECT to run in place of the original query.
        this.statement = statement;
    }

    SelectStatement getStatement() {
        return statement;
    }
}
