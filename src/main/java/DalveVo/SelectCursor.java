package DalveVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a SELECT: read from the table's scan as they are asked for, kept when the WHERE
 * condition is TRUE, sorted when there is an ORDER BY (then all are read first), cut at the limit,
 * and given as the select list's values.
 */
class SelectCursor implements ResultSet2 {
    private final TableScan scan;
    private final Expression where;
    private final List<Expression> projection;
    private final Binding[] columns;
    private final List<Expression> orderKeys;
    private final List<OrderByItem> orderItems;
    private final int limit;
    private Iterator<RowSource> sorted;
    private RowSource current;
    private int returned;
    private boolean done;

    /** @param limit the most rows to give, -1 for all */
    SelectCursor(TableScan scan, Expression where, List<Expression> projection, Binding[] columns,
            List<Expression> orderKeys, List<OrderByItem> orderItems, int limit) {
        this.scan = scan;
        this.where = where;
        this.projection = projection;
        this.columns = columns;
        this.orderKeys = orderKeys;
        this.orderItems = orderItems;
        this.limit = limit;
    }

    @Override
    public boolean advance() throws Exception {
        current = done || limit >= 0 && returned >= limit ? null : fetchRow();
        if (current == null) {
            done = true;
            scan.close();
            return false;
        }
        returned++;
        return true;
    }

    private RowSource fetchRow() throws Exception {
        if (!orderKeys.isEmpty() && sorted == null) {
            sorted = sort();
        }
        return sorted == null ? nextFiltered() : sorted.hasNext() ? sorted.next() : null;
    }

    /** Reads every row the WHERE keeps and sorts them by the ORDER BY keys; NULL is the lowest value. */
    private Iterator<RowSource> sort() throws Exception {
        List<Object[]> keyed = new ArrayList<>();
        for (RowSource row = nextFiltered(); row != null; row = nextFiltered()) {
            Value[] keys = new Value[orderKeys.size()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = orderKeys.get(i).fetchValue(row);
            }
            keyed.add(new Object[] {row, keys});
        }
        keyed.sort((a, b) -> {
            for (int i = 0; i < orderKeys.size(); i++) {
                Value x = ((Value[]) a[1])[i];
                Value y = ((Value[]) b[1])[i];
                OrderByItem item = orderItems.get(i);
                int c = item.isNullsFirst() && (x.isNull() || y.isNull()) ? Boolean.compare(!x.isNull(), !y.isNull())
                        : (item.getDirection() == SortDirection.Desc ? -1 : 1) * x.compareValue(y, null);
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        });
        List<RowSource> rows = new ArrayList<>();
        for (Object[] entry : keyed) {
            rows.add((RowSource) entry[0]);
        }
        return rows.iterator();
    }

    private RowSource nextFiltered() throws Exception {
        for (RowSource row = scan.next(); row != null; row = scan.next()) {
            if (where == null || JoinCondition.test(where, row) == TriBool.TRUE) {
                return row;
            }
        }
        return null;
    }

    @Override
    public boolean hasPendingRows() {
        return !done;
    }

    /** Only the position before the first row can be gone back to, and only while no row was read. */
    @Override
    public boolean seek(int row) {
        return row == -1 && returned == 0;
    }

    @Override
    public void close() throws Exception {
        done = true;
        scan.close();
    }

    @Override
    public Binding[] getColumns() {
        return columns;
    }

    @Override
    public Object getValue(int column) throws Exception {
        return projection.get(column).fetchValue(current);
    }

    @Override
    public Object getValueAt(int column, int row) throws Exception {
        return getValue(column);
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    /** The rows given so far. */
    @Override
    public int getRowCount() {
        return returned;
    }
}
