package DalveVo;

/**
 * Hints a cursor gives about how it is best read.
 */
final class ResultSetHints {
    private ResultSetHints() {
    }

    /** How many rows the cursor holds at once (0 when it reads them as it goes). */
    static int getFetchSize(ResultSet2 cursor) throws Exception {
        return Math.max(0, cursor.getRowCount());
    }
}
