package DalveVo;

/**
 * A forward cursor over rows of values with the description of its columns. A value may be a
 * plain Java object or a {@link Value}. Implementations use either name of each pair below; each
 * name hands on to the other.
 */
public interface ResultSet2 {
    /** Whether rows are still to be fetched from the source. */
    boolean hasPendingRows() throws Exception;

    /** Moves to the next row; false after the last one. */
    default boolean advance() throws Exception {
        return nextRow();
    }

    default boolean nextRow() throws Exception {
        return advance();
    }

    /** Repositions the cursor; -1 is before the first row. */
    default boolean seek(int row) throws Exception {
        return prepareFetch(row);
    }

    default boolean prepareFetch(int row) throws Exception {
        return seek(row);
    }

    void close() throws Exception;

    Binding[] getColumns() throws Exception;

    /** The value of a column (0-based) in the current row. */
    default Object getValue(int column) throws Exception {
        return getColumnValue(column);
    }

    default Object getColumnValue(int column) throws Exception {
        return getValue(column);
    }

    Object getValueAt(int column, int row) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;

    default void setProgress(ProgressMonitor monitor) {
    }

    default void setListener(CursorListener listener) {
    }
}
