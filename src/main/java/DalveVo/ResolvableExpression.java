package DalveVo;

import java.util.List;

/**
 * An operand of the evaluable tree: a column bound to a position of the row, a literal, or a
 * parameter. It is also the Value it currently holds. BaseColumnNode is the implementation.
 */
interface ResolvableExpression extends Expression, Value {
    ResolvableExpression copyWithDefaults() throws Exception;

    /** A copy at the given ordinal that belongs to the given list. */
    ResolvableExpression copyAt(int order, ExpressionList pendingSource) throws Exception;

    boolean isSameOwner(Object key);

    boolean containsOwner(List<Object> keys);

    /** Whether the value comes from a parameter. */
    boolean isParameter();

    /** The syntax node (the statement) the operand belongs to. */
    Owner getOwner();

    void setExpression(Expression expression);

    void setTable(TableRef table);

    TableRef getTable();

    /** The label of the result column. */
    String getLabel();

    /** The alias of the table the column is read through. */
    String getAlias();

    /** Whether the value comes from a literal or parameter rather than from the row. */
    boolean isLiteralOrParameter();

    Expression getDelegate();

    void setValue(Object value);

    /** The value at the argument position of a row of computed values; null when there is none. */
    Value getRowValue(RowSource row) throws Exception;

    void setColumnIndex(int index);

    int getColumnIndex();

    void setArgIndex(int index);

    int getArgIndex();

    int getTempIndex();

    boolean isEquivalentTo(Expression that, ResolveContext facts) throws Exception;

    Value getSortKey();

    /** The literal or parameter node the value comes from; null for a column. */
    Owner getSourceHolder();

    Expression[] toArray();

    boolean isResolved();

    void setResolved(boolean resolved);

    boolean isSubquery();

    int getOrdinal();

    ExpressionList getPendingSource();

    /** Binds the operand to a column of the row: its position and its description. */
    void bind(int columnIndex, Binding cursor);

    /** The expression this one is an operand of; null at the top of a tree. */
    Expression getParent();

    /** The syntax form of the operand: its literal or parameter, else a reference to its column. */
    default Owner toExpression() {
        return isLiteralOrParameter() ? getSourceHolder() : new ColumnReference(getTable(), getName());
    }

    /** Whether the value is a literal's, the same for every row. */
    default boolean isConstant() {
        return isLiteralOrParameter() && !isParameter();
    }

    @Override
    default int getResultType() {
        try {
            return describe(getColumnIndex(), 0).getDataType();
        } catch (RuntimeException e) {
            return -99;
        }
    }
}
