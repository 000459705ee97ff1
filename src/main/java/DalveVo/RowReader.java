package DalveVo;

/**
 * Copies the current row of a cursor into a row of values.
 */
class RowReader {
    RowSource readRow(ResultSet2 cursor) throws Exception {
        return readMaskedRow(cursor, null);
    }

    /**
     * Reads the columns whose mask entry is 1 (all when mask is null); the others are NULL. A row
     * whose read columns are all NULL is empty: null is returned for it.
     */
    RowSource readMaskedRow(ResultSet2 cursor, int[] mask) throws Exception {
        Value[] values = new Value[cursor.getColumnCount()];
        boolean empty = mask != null;
        for (int i = 0; i < values.length; i++) {
            Object value = mask == null || mask[i] == 1 ? cursor.getValue(i) : null;
            values[i] = ValueHolder2.of(value, -99);
            empty &= values[i].isNull();
        }
        return empty ? null : new RowSource(values);
    }
}
