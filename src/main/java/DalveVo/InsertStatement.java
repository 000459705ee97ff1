package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO table (columns) VALUES (values).
 */
class InsertStatement extends SqlStatement {
    private final TableRef table;
    private final NodeList<ColumnReference> columns;
    private final NodeList<Owner> values;

    InsertStatement(TableRef table, NodeList<ColumnReference> columns, NodeList<Owner> values) {
        this.table = table;
        this.columns = columns;
        this.values = values;
    }

    TableRef getTable() {
        return table;
    }

    NodeList<ColumnReference> getColumns() {
        return columns;
    }

    NodeList<Owner> getValues() {
        return values;
    }

    @Override
    public String getName() {
        return "INSERT";
    }

    @Override
    public List<Node> getChildren() {
        return new ArrayList<>(values);
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        values.replaceAll(v -> swap(v, child, replacement));
    }

    @Override
    public String toString() {
        return "INSERT INTO " + table + " " + new ValueList(columns.toArray(new Owner[0])) + " VALUES "
                + new ValueList(values.toArray(new Owner[0]));
    }
}
