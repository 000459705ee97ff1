/*
 * Base for an operator applied to one operand. Resolve passes the context down to the operand, and
 * fetchValue reads the operand's value for a row and hands it to the subclass's evaluate. Describe
 * reports the result as a computed column named after the operator and the operand. The operand
 * can be swapped through replace or onReplaced, and the source set by attachSource only supplies
 * describe's table name.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * An operator applied to one operand: the operand's value per row goes through evaluate.
 */
abstract class UnaryOperatorExpression implements Expression {
    private final String operator;
    private Expression operand;
    private TableRef source;
    /**
     * -99 means no type has been set; describe reports it as it is unless isBoolean is true.
     */
    private int resultType = -99;

    protected UnaryOperatorExpression(String operator, Expression operand) {
        this.operator = operator;
        this.operand = operand;
    }

    /** The table the expression is read for. */
    void attachSource(TableRef table) {
        this.source = table;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
        if (operand != null) {
            operand.resolve(context);
        }
    }

    Expression getOperand() {
        return operand;
    }

    void setResultType(int type) {
        this.resultType = type;
    }

    @Override
    public int getResultType() {
        return resultType;
    }

    /** The operator's result for a value that is not NULL-propagated by evaluate. */
    protected abstract Value negateResult(Value value);

    protected abstract Value evaluate(Value value);

    @Override
    public Value fetchValue(RowSource row) throws Exception {
        // Needs an operand; unlike resolve and isNullable, this line does not check for null.
        return evaluate(operand.fetchValue(row));
    }

    public boolean isBoolean() {
        return false;
    }

    @Override
    public boolean isNullable() {
        return operand != null && operand.isNullable();
    }

    /** Whether the operand is a column of the row. */
    public boolean isColumnBacked() {
        // Literals and parameters are not column-backed, even though they are resolvable.
        return operand instanceof ResolvableExpression && !((ResolvableExpression) operand).isLiteralOrParameter();
    }

    public String getColumnName() {
        return isColumnBacked() ? operand.getName() : null;
    }

    @Override
    public String getName() {
        // For example, operator "-" on operand "x" gives "- x". With no operand the result keeps a
        // trailing space.
        return operator + " " + (operand == null ? "" : operand.getName());
    }

    @Override
    public String getKey() {
        return getName();
    }

    @Override
    public ColumnDescriptor describe(int index, int label) {
        // 16 is the java.sql.Types code for BOOLEAN.
        return ColumnDescriptor.computed(index, source == null ? "" : source.getName(), getName(), isBoolean() ? 16 : resultType);
    }

    @Override
    public void replace(ResolvableExpression old, ResolvableExpression replacement) {
        // Matches by identity, so an equal but separate expression is not replaced.
        if (operand == old) {
            operand = replacement;
        }
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        // A null operand is still added, as a null child.
        children.add(operand);
        return children;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        if (operand == child && replacement instanceof Expression) {
            operand = (Expression) replacement;
        }
    }
}
