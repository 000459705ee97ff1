/*
 * Runs a paged metadata request for a session. The request is rewritten for paging, a visitor
 * chain is chosen by page kind, and a paged executor feeds the response handler before the visitor
 * walks the request. A MetadataException is held until the executor and handler are closed, then
 * passed with any collected error to RequestFactory.checkErrors.
 */
package DalveVo;

import java.util.Enumeration;
import java.util.Hashtable;

public class QueryHandler implements MetadataSource {
    @Override
    public void process(SessionContext session) throws MetadataException {
        QueryRequest request = new QueryRequest(session);
        PaginationRewriter rewriter = new PaginationRewriter(request);
        rewriter.rewrite();
        PageKind pageKind = rewriter.getPaginationType();
        ProcedureArgumentVisitor fetcher = this.selectFetcher(pageKind);
        ErrorCollector errorHandler = RequestFactory.defaultErrorHandler();
        MetadataException failure = null;
        PagedRequestExecutor executor = null;
        ResponseHandler handler = ResponseHandlers.create(session, fetcher, rewriter, errorHandler);
        // Set before execute(), which starts feeding the handler.
        handler.setArrayOffset(pageKind == PageKind.ARRAY_OFFSET);

        try {
            IntrospectionQuery httpRequest = RequestFactory.newRequestWithOptions(request.getConnectionProperties(), session);
            // Fills gaps in the request before the executor is built around it.
            this.copyParameters(rewriter, httpRequest);
            executor = new PagedRequestExecutor(httpRequest, handler);
            executor.setPageSize(rewriter.getPageSize());
            executor.execute();
            fetcher.visit(request);
        } catch (MetadataException e) {
            failure = e;
        } finally {
            // Null when the failure came before the executor was built.
            if (executor != null) {
                try {
                    executor.close();
                } catch (Exception ignored) {}
            }
            // As with the executor, close failures are swallowed, so the deferred failure still
            // reaches checkErrors.
            try {
                handler.close();
            } catch (Exception ignored) {}
        }

        RequestFactory.checkErrors(errorHandler.getError(), failure);
    }

    // values already present on the request are not overwritten
    private void copyParameters(PaginationRewriter rewriter, IntrospectionQuery httpRequest) {
        // Path entries become variables and value entries become options; values are cast to
        // String, so an entry of any other type throws ClassCastException.
        Hashtable paths = rewriter.getPageInfoPaths();
        Hashtable values = rewriter.getPageInfoValues();
        if(paths != null && paths.size() > 0) {
            Enumeration pathKeys = paths.keys();

            while(pathKeys.hasMoreElements()) {
                String name = (String)pathKeys.nextElement();
                String value = (String)paths.get(name);
                if(!httpRequest.getVariables().containsKey(name)) {
                    httpRequest.setVariable(name, value);
                }
            }
        }

        if(values != null && values.size() > 0) {
            Enumeration valueKeys = values.keys();

            while(valueKeys.hasMoreElements()) {
                String name = (String)valueKeys.nextElement();
                String value = (String)values.get(name);
                if(!httpRequest.getOptions().containsKey(name)) {
                    httpRequest.setOption(name, value);
                }
            }
        }

    }

    @Override
    public String getDescription() {
        return "";
    }

    private ProcedureArgumentVisitor selectFetcher(PageKind pageKind) {
        // CURSOR wraps the RowVisitor in CursorPaginationVisitor, OFFSET and ARRAY_OFFSET wrap it
        // in PaginationBatcher, and any other kind leaves it unwrapped.
        ProcedureArgumentVisitor visitor = new RowVisitor(new RowBuffer());
        if(pageKind == PageKind.CURSOR) {
            visitor = new CursorPaginationVisitor(visitor);
        } else if(pageKind == PageKind.OFFSET || pageKind == PageKind.ARRAY_OFFSET) {
            visitor = new PaginationBatcher(visitor);
        }

        return visitor;
    }
}
