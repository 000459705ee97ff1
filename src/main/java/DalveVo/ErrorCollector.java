package DalveVo;

/**
 * Collects the errors a GraphQL response reports: the texts found at the message paths (such as
 * /json/errors/message) and the first code found at the code paths.
 */
class ErrorCollector implements JsonEventHandler {
    private final String[] messagePaths;
    private final String[] codePaths;
    private final StringBuilder messages = new StringBuilder();
    private String code;

    /**
     * @param messagePaths the paths whose values are error messages
     * @param codePaths the paths whose values are error codes, or null
     * @param morePaths further path lists, which no caller sets and which are not read
     */
    ErrorCollector(String[] messagePaths, String[] codePaths, String[]... morePaths) {
        this.messagePaths = messagePaths;
        this.codePaths = codePaths;
    }

    @Override
    public void value(String path, String value) {
        // A null value neither adds text nor takes the code slot from a later value.
        if (value == null) {
            return;
        }
        if (MapUtil.contains(messagePaths, path, false)) {
            // The separator goes only between messages: "a" then "b" gives "a", NEWLINE, "b".
            messages.append(messages.length() > 0 ? MapUtil.NEWLINE : "").append(value);
        } else if (code == null && MapUtil.contains(codePaths, path, false)) {
            code = value;
        }
    }

    /**
     * The collected errors as one exception whose message is the server's messages, one a line;
     * null when the response reported none.
     */
    MetadataException getError() {
        // A code with no message gives no error.
        if (messages.length() == 0) {
            return null;
        }
        MetadataException error = new MetadataException(ErrorCategory.DATA_SOURCE, 0, "GraphQL", messages.toString(), null);
        if (code != null) {
            error.setProperty("Code", code);
        }
        return error;
    }
}
