package DalveVo;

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
}
