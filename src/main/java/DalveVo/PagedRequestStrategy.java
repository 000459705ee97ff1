package DalveVo;

import java.util.Hashtable;
import java.util.Map;

/**
 * The strategy of a paged request: for each paged depth, where its items come back
 * (pageInfoPaths: "pageElements_<depth>" → JSON path) and its page size (pageInfoValues:
 * "pageSize_<depth>"), which tell whether a page without an end marker came back full.
 */
class PagedRequestStrategy extends RequestStrategy {
    private final Hashtable<String, String> pageInfoPaths = new Hashtable<>();
    private final Hashtable<String, String> pageInfoValues = new Hashtable<>();

    PagedRequestStrategy(StatementExecutor schema) {
        super(schema);
    }

    @Override
    void prepare(RequestRewriter rewriter) throws MetadataException {
        for (Map.Entry<Integer, Integer> e : rewriter.pageSizes.entrySet()) {
            pageInfoPaths.put("pageElements_" + e.getKey(), rewriter.elementPaths.get(e.getKey()));
            pageInfoValues.put("pageSize_" + e.getKey(), MapUtil.intToString(e.getValue()));
        }
    }

    Hashtable<String, String> getPageInfoPaths() {
        return pageInfoPaths;
    }

    Hashtable<String, String> getPageInfoValues() {
        return pageInfoValues;
    }
}
