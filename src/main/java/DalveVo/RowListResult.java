package DalveVo;

import java.util.List;

/**
 * Rows held in memory as a cursor.
 */
class RowListResult implements ResultSet2 {
    private final Binding[] columns;
    private final List<Object[]> rows;
    private int current = -1;

    RowListResult(Binding[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public boolean hasPendingRows() {
        return false;
    }

    @Override
    public boolean advance() {
        if (current + 1 >= rows.size()) {
            current = rows.size();
            return false;
        }
        current++;
        return true;
    }

    @Override
    public boolean seek(int row) {
        current = row;
        return row >= -1 && row < rows.size();
    }

    @Override
    public void close() {
    }

    @Override
    public Binding[] getColumns() {
        return columns;
    }

    @Override
    public Object getValue(int column) {
        return rows.get(current)[column];
    }

    @Override
    public Object getValueAt(int column, int row) {
        return rows.get(row)[column];
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }
}
