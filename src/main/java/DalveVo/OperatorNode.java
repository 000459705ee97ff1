package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that gives several columns from a row: for each row it computes a one-row cursor
 * (compute) and reads each of its columns (readValue). Its columns (getColumns) are known once it
 * is resolved. The nodes attached to it are the columns it passes through.
 */
abstract class OperatorNode implements Node {
    private final String name;
    private final Expression[] sources;
    private final List<Node> children = new ArrayList<>();
    private Binding[] columns;
    private int index;

    /** @param source the expression of the values it computes from */
    protected OperatorNode(String name, Expression source) {
        this.name = name;
        this.sources = new Expression[] {source};
    }

    /** Attaches a node of the parent as one of the columns passed through. */
    public void attach(Node parent, Node child) {
        if (child != null) {
            children.add(child);
        }
    }

    /** Resolves the arguments, then works out the columns. */
    public void resolve(ResolveContext context) throws Exception {
        resolveArguments(context);
        columns = describeColumns();
    }

    /** Resolves the source expressions. */
    protected void resolveArguments(ResolveContext context) throws Exception {
        for (Expression source : sources) {
            source.resolve(context);
        }
    }

    protected abstract ColumnDescriptor[] describeColumns() throws Exception;

    /** The one-row cursor of the values for a row. */
    protected abstract ResultSet2 compute(RowSource row) throws Exception;

    /** The value of a column of the computed cursor. */
    protected abstract Value readValue(ResultSet2 result, int index) throws Exception;

    /** The values of its columns for a row. */
    Value[] evaluate(RowSource row) throws Exception {
        ResultSet2 result = compute(row);
        result.advance();
        Value[] values = new Value[columns.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = readValue(result, i);
        }
        return values;
    }

    Expression[] getSources() {
        return sources;
    }

    /** The position of its first column in the result. */
    int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    /** Its columns, once resolved. */
    Binding[] getColumns() {
        return columns;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Node> getChildren() {
        return children;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        children.replaceAll(c -> Owner.swap(c, child, replacement));
    }
}
