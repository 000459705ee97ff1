package DalveVo;

/**
 * Makes the handler a GraphQL response of the graphqladoSelect operation is read with.
 */
final class ResponseHandlers {
    private ResponseHandlers() {
    }

    /**
     * Rows go to the visitor (fetcher) by the rewriter's response mappings; errors go to the
     * error collector.
     */
    static ResponseHandler create(SessionContext session, ProcedureArgumentVisitor fetcher, PaginationRewriter rewriter, ErrorCollector errorHandler) {
        return new ResponseHandler(session, fetcher, rewriter, errorHandler);
    }
}
