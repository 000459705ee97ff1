package DalveVo;

/**
 * Gives the rows of a source one at a time: a table's scan, a join, a grouping, or the rows of a
 * query's cursor (over).
 */
abstract class RowIterator {
    /** The next row, null after the last. */
    abstract RowSource next() throws Exception;

    /** Stops reading; the rows not read yet are not fetched. */
    abstract void close() throws Exception;

    /** The rows of a cursor, each read into a row of values. */
    static RowIterator over(ResultSet2 cursor) {
        RowReader reader = new RowReader();
        return new RowIterator() {
            @Override
            RowSource next() throws Exception {
                return cursor.advance() ? reader.readRow(cursor) : null;
            }

            @Override
            void close() throws Exception {
                cursor.close();
            }
        };
    }
}
