package DalveVo;

import java.util.Hashtable;

/**
 * Helpers for sending GraphQL requests.
 */
final class QueryUtil {
    private QueryUtil() {
    }

    /**
     * The handler a response is read with: every event goes to each given handler in turn; null
     * ones are skipped.
     *
     * @param session the operation's session
     * @param handlers the handlers, such as a row reader and an error collector
     */
    static JsonEventHandler createResponseHandler(SessionContext session, JsonEventHandler... handlers) {
        // Handlers get each event in the order given. An exception from one stops the event from
        // reaching the rest.
        return new JsonEventHandler() {
            @Override
            public void startElement(String path) throws MetadataException {
                for (JsonEventHandler h : handlers) {
                    if (h != null) {
                        h.startElement(path);
                    }
                }
            }

            @Override
            public void value(String path, String value) throws MetadataException {
                for (JsonEventHandler h : handlers) {
                    if (h != null) {
                        h.value(path, value);
                    }
                }
            }

            @Override
            public void endElement(String path) throws MetadataException {
                for (JsonEventHandler h : handlers) {
                    if (h != null) {
                        h.endElement(path);
                    }
                }
            }
        };
    }

    /**
     * The offset, page or token each paged depth (1 for the top field) is read from in this query's
     * current call; a depth without one starts from its first page.
     */
    @SuppressWarnings("unchecked")
    static Hashtable<Integer, String> getPageOffsets(Settings settings) {
        // The map lives in the settings so that the offsets set for one page reach the call for
        // the next.
        Hashtable<Integer, String> offsets = (Hashtable<Integer, String>) settings.get("PaginationDepthToOffsetMap");
        if (offsets == null) {
            offsets = new Hashtable<>();
            settings.put("PaginationDepthToOffsetMap", offsets);
        }
        return offsets;
    }

    /**
     * Records that another page is to be fetched: the depth is read next from value, and the
     * depths below it start again from their first page.
     */
    static void setNextPage(ProcedureArgument argument, String value, int depth) {
        Hashtable<Integer, String> offsets = getPageOffsets(argument.getSettings());
        // Deeper depths are cleared so that they start again under the new page. For example,
        // {1:a, 2:b, 3:c} with value x at depth 2 becomes {1:a, 2:x}.
        offsets.keySet().removeIf(d -> d > depth);
        offsets.put(depth, value);
        argument.setNextPage(true);
    }
}
