/*
 * Models an INSERT as a table, a list of column references and a list of values, where the value
 * at each index belongs to the column at that index. A statement built in code starts empty and is
 * filled with setTable and setValues. Only the values are child nodes, so node replacement affects
 * values alone. toString writes both lists through ValueList.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO table (columns) VALUES (values).
 */
class InsertStatement extends SqlStatement {
    private TableRef table;
    private NodeList<ColumnReference> columns;
    private NodeList<Owner> values;

    /** An INSERT built by code: set the table and the valued columns. */
    InsertStatement(SqlStatement parent) {
        // The parent is not kept; the statement starts with no table and two empty lists.
        this(null, new NodeList<>(), new NodeList<>());
    }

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

    void setTable(TableRef table) {
        this.table = table;
    }

    /** Sets the columns from columns that carry their values. */
    void setValues(NodeList<ColumnReference> valued) {
        // New lists replace the old ones, so earlier columns are dropped. Each new column keeps
        // only the name, and its value goes to the values list at the same index.
        columns = new NodeList<>();
        values = new NodeList<>();
        for (ColumnReference c : valued) {
            columns.add(new ColumnReference(c.getName()));
            values.add(c.getValue());
        }
    }

    @Override
    public String getName() {
        return "INSERT";
    }

    @Override
    public List<Node> getChildren() {
        // A copy, so changing the returned list leaves the values as they are.
        return new ArrayList<>(values);
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        // Each value is passed through swap, so a replaced child is exchanged in place and keeps
        // its position.
        values.replaceAll(v -> swap(v, child, replacement));
    }

    @Override
    public String toString() {
        return "INSERT INTO " + table + " " + new ValueList(columns.toArray(new Owner[0])) + " VALUES "
                + new ValueList(values.toArray(new Owner[0]));
    }
}
