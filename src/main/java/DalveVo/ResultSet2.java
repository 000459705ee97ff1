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

    /**
     * The value of a column in the current row as the Java type of an SQL type: VARCHAR gives a
     * String, INTEGER an Integer, BOOLEAN a Boolean, TIMESTAMP a DateTimeValue; null stays null.
     */
    default Object getValue(int column, int sqlType) throws Exception {
        Object v = getValue(column);
        if (v instanceof Value) {
            v = ((Value) v).isNull() ? null : ((Value) v).getValue();
        }
        if (v instanceof java.sql.Clob) {
            java.sql.Clob clob = (java.sql.Clob) v;
            v = clob.getSubString(1, (int) clob.length());
        }
        if (v == null) {
            return null;
        }
        switch (sqlType) {
            case java.sql.Types.VARCHAR:
                return v.toString();
            case java.sql.Types.INTEGER:
                return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
            case java.sql.Types.BOOLEAN:
                return v instanceof Boolean ? v : MapUtil.toBoolean(v.toString(), false);
            case java.sql.Types.TIMESTAMP:
                return v instanceof java.util.Date ? DateTimeValue.fromEpochMillis(((java.util.Date) v).getTime(), false) : v;
            default:
                return v;
        }
    }

    int getColumnCount();

    int getRowCount() throws Exception;

    default void setProgress(ProgressMonitor monitor) {
    }

    default void setListener(CursorListener listener) {
    }
}
