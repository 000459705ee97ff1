package DalveVo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An expression of the query that stands for a query of its own (a sub-query), with the alias of
 * the value it gives. Evaluated for a row, it gives the node of the values its query gave for
 * that row; as an expression, its value is the one value its query gave (NULL for none).
 */
abstract class AliasedExpression implements Expression, ValueNode {
    /**
     * Shared by all instances, so ids are unique across every node made in the process.
     */
    private static final AtomicInteger NODES = new AtomicInteger();

    private final ConnectionHandle2 query;
    private final Expression expression;
    private final String alias;
    private final String label;
    /**
     * Taken at construction, so ids rise in creation order.
     */
    private final int nodeId = NODES.incrementAndGet();

    /**
     * @param query the query the expression stands for
     * @param expression the expression of the enclosing query it is made for, null for none
     */
    AliasedExpression(ConnectionHandle2 query, Expression expression, String alias, String label) {
        this.query = query;
        this.expression = expression;
        this.alias = alias;
        this.label = label;
    }

    /** The name the value's column is shown under. */
    String getTableName() {
        return label;
    }

    Expression getExpression() {
        return expression;
    }

    /** A number no other node has. */
    int getNodeId() {
        return nodeId;
    }

    /** The rows of the query. */
    protected abstract RowIterator getIterator() throws Exception;

    public abstract boolean isCorrelated();

    /** Puts to in the place of from among the expressions it reads. */
    public abstract void replaceExpression(Node from, Node to);

    /** The expressions it reads; null for none. */
    public abstract List<Node> getConditionExpressions();

    /** Whether the query gives whole rows rather than the one value of a column. */
    public abstract boolean isWildcard();

    /** Drops the values kept from the last evaluation. */
    public abstract void reset() throws Exception;

    public abstract void prepare(ResolveContext context) throws Exception;

    /** The values the query gives for a row of the enclosing query. */
    public abstract ValueNode evaluateRow(RowSource row) throws Exception;

    /** The values for the row the enclosing query is on. */
    public abstract ValueNode evaluateCurrentRow(RowSource row) throws Exception;

    public abstract ColumnDescriptor describeColumn(int position, int dataType);

    @Override
    public void resolve(ResolveContext context) throws Exception {
        // Resolving this node means preparing its query.
        prepare(context);
    }

    /** The one value the query gives for the row; an error when it gives more than one. */
    @Override
    public Value fetchValue(RowSource row) throws Exception {
        // evaluateRow must return SubQueryValues here; any other node type fails the cast.
        List<Value> values = ((SubQueryValues) evaluateRow(row)).getValues();
        // A sub-query used as a value may give at most one value.
        if (values.size() > 1) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The sub-query gives more than one value: {0}", query.getText());
        }
        // No value at all gives NULL, not an error.
        return values.isEmpty() ? ValueHolder2.NULL_VALUE : values.get(0);
    }

    @Override
    public ColumnDescriptor describe(int index, int label) {
        // The type comes from getResultType; only the index is passed on to describeColumn.
        return describeColumn(index, getResultType());
    }

    @Override
    public String getName() {
        return alias;
    }

    @Override
    public String getKey() {
        // The query text is the key, so two sub-queries with the same text share it.
        return query.getText();
    }

    @Override
    public boolean dependsOnOuterQuery() {
        return isCorrelated();
    }

    @Override
    public List<Node> getChildren() {
        // May be null when the query reads no expressions.
        return getConditionExpressions();
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        replaceExpression(child, replacement);
    }
}
