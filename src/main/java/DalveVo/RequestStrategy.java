package DalveVo;

/**
 * How a rewritten request is sent. A plain request needs nothing beyond its document and
 * variables; PagedRequestStrategy adds what a paged one needs.
 */
class RequestStrategy {
    protected final StatementExecutor schema;

    RequestStrategy(StatementExecutor schema) {
        this.schema = schema;
    }

    /** Takes what the strategy needs from the rewritten request. */
    void prepare(RequestRewriter rewriter) throws MetadataException {
    }
}
