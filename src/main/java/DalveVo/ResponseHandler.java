package DalveVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads a GraphQL response into row items. Each element at the row path of the rewritten request
 * is one row; the values of the enclosing elements (outer fields of a nested table) and of the
 * whole response (page info) are added to the rows read inside them, and the values of the
 * criteria sent on columns the response does not return. Once the response is read, each row goes
 * to the visitor as the session's current item. Error paths go to the error collector.
 */
class ResponseHandler implements JsonEventHandler {
    private final SessionContext session;
    private final ProcedureArgumentVisitor fetcher;
    private final RequestRewriter rewriter;
    private final JsonEventHandler errors;
    private final List<ConnectionInfo> rows = new ArrayList<>();
    /** Per depth: the element being read, where its rows start, and how many were read. */
    private final ConnectionInfo[] open;
    private final int[] firstRow;
    private final int[] count;
    private boolean arrayOffset;
    private Map<String, String> pagePaths = new Hashtable<>();
    private Map<String, String> pageValues = new Hashtable<>();
    private int pageSize;
    /** The list columns (lower case) → the type of their items. */
    private final Map<String, String> listTypes = new Hashtable<>();

    ResponseHandler(SessionContext session, ProcedureArgumentVisitor fetcher, RequestRewriter rewriter, JsonEventHandler errors) {
        this.session = session;
        this.fetcher = fetcher;
        this.rewriter = rewriter;
        this.errors = errors;
        this.open = new ConnectionInfo[rewriter.rowDepth + 1];
        this.firstRow = new int[open.length];
        this.count = new int[open.length];
        for (Binding column : rewriter.schema.getColumns()) {
            if (!MapUtil.isEmpty(column.get("other:argListOfType"))) {
                listTypes.put(column.getName().toLowerCase(), column.get("other:argListOfType"));
            }
        }
    }

    /**
     * With array offsets the response has no end marker: a paged depth whose page came back full
     * (as many items as its page size) is marked so that it is read again from the next offset.
     */
    void setArrayOffset(boolean arrayOffset) {
        this.arrayOffset = arrayOffset;
    }

    /** The paged depths' item paths ("pageElements_<depth>") and page sizes ("pageSize_<depth>", else pageSize). */
    void setPageInfo(Map<String, String> paths, Map<String, String> values, int pageSize) {
        this.pagePaths = paths;
        this.pageValues = values;
        this.pageSize = pageSize;
    }

    String getRequestBody() throws MetadataException {
        return rewriter.getRequestBody();
    }

    /** The depth whose elements are at the path, or -1. */
    private int depthOf(String path) {
        for (int d = 0; d < open.length; d++) {
            if (rewriter.elementPaths.get(d).equals(path)) {
                return d;
            }
        }
        return -1;
    }

    @Override
    public void startElement(String path) throws MetadataException {
        errors.startElement(path);
        int depth = depthOf(path);
        if (depth >= 0) {
            open[depth] = new ConnectionInfo();
            firstRow[depth] = rows.size();
            count[depth]++;
        }
    }

    @Override
    public void value(String path, String value) throws MetadataException {
        errors.value(path, value);
        String name = rewriter.responseMappings.get(path);
        if (name != null && value != null) {
            // the innermost element the path is in
            for (int d = open.length - 1; d >= 0; d--) {
                if (path.startsWith(rewriter.elementPaths.get(d) + "/")) {
                    if (open[d] != null) {
                        open[d].addValue(name, value);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void endElement(String path) throws MetadataException {
        errors.endElement(path);
        int depth = depthOf(path);
        if (depth == rewriter.rowDepth) {
            rows.add(open[depth]);
        } else if (depth >= 0) {
            for (int i = firstRow[depth]; i < rows.size(); i++) {
                rows.get(i).copyFrom(open[depth], false);
            }
        }
        if (depth >= 0) {
            open[depth] = null;
        }
        if (depth == 0) {
            finish();
        }
    }

    /** Hands each row to the visitor: list columns as a JSON array, other names by their last value. */
    private void finish() throws MetadataException {
        ConnectionInfo marks = new ConnectionInfo();
        for (Map.Entry<String, String> e : pagePaths.entrySet()) {
            int depth = depthOf(e.getValue());
            int size = MapUtil.toInt(pageValues.get(e.getKey().replace("pageElements_", "pageSize_")), pageSize);
            // a page object holds its list one level down
            boolean full = depth > 0 && (count[depth] >= size || count[depth] == 1 && depth < rewriter.rowDepth && count[depth + 1] >= size);
            if (arrayOffset && full) {
                marks.setValue("ArrayOffset" + depth + "Pagination_Depth", MapUtil.intToString(depth));
            }
        }
        for (ConnectionInfo row : rows) {
            ConnectionInfo item = new ConnectionInfo();
            for (String name : row.getNames()) {
                String listType = listTypes.get(name.toLowerCase());
                if (listType == null) {
                    item.setValue(name, row.getValue(name, row.getCount(name) - 1));
                } else {
                    item.setValue(name, VariablesWriter.toJsonList(row, name, listType));
                }
            }
            item.copyFrom(rewriter.mirrorValues, false);
            item.copyFrom(marks, false);
            session.setCurrentItem(item);
            fetcher.visitRow(session);
        }
        session.setCurrentItem(null);
        rows.clear();
    }

    void close() throws Exception {
        rows.clear();
    }
}
