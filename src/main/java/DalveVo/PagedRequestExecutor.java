package DalveVo;

/**
 * Sends the request of one page and reads its response into the handler, with the page
 * information the request carries.
 */
class PagedRequestExecutor {
    private final IntrospectionQuery request;
    private final ResponseHandler handler;
    private int pageSize;

    PagedRequestExecutor(IntrospectionQuery request, ResponseHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    /** The page size of a paged depth that names none. */
    void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    void execute() throws MetadataException {
        handler.setPageInfo(request.getVariables(), request.getOptions(), pageSize);
        JsonResponseReader reader = new JsonResponseReader(request, handler);
        reader.read(handler.getRequestBody());
        reader.finish();
    }

    /** The response is read to its end by execute; nothing stays open. */
    void close() throws Exception {
    }
}
