package DalveVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An evaluable condition (a WHERE or join condition) over a left and a right operand: TRUE, FALSE
 * or UNKNOWN per row. As an expression its value is the matching boolean (NULL for UNKNOWN).
 */
abstract class JoinCondition implements Expression {
    private final Owner expression;
    private final boolean nullable;
    /**
     * Set by resolve. isIn compares in this context, so resolve must run before evaluation.
     */
    protected ResolveContext context;
    protected Expression left;
    protected Expression right;

    /**
     * @param expression the syntax the condition was made from
     * @param nullable whether the condition may be UNKNOWN
     */
    JoinCondition(Owner expression, Expression left, Expression right, boolean nullable) {
        this.expression = expression;
        this.left = left;
        this.right = right;
        this.nullable = nullable;
    }

    /** The syntax the condition was made from. */
    Owner getExpression() {
        return expression;
    }

    void setLeft(Expression left) {
        this.left = left;
    }

    void setRight(Expression right) {
        this.right = right;
    }

    abstract TriBool evaluate(RowSource row) throws Exception;

    /** An expression taken as a condition. */
    static TriBool test(Expression expression, RowSource row) throws Exception {
        // A plain expression becomes TRUE, FALSE or UNKNOWN from its value.
        return expression instanceof JoinCondition ? ((JoinCondition) expression).evaluate(row)
                : TriBool.of(expression.fetchValue(row));
    }

    /**
     * value [NOT] IN values: TRUE (FALSE for NOT IN) when one of the values equals the value,
     * else UNKNOWN when the value or one of them is NULL; with no values IN is FALSE and NOT IN TRUE.
     */
    TriBool isIn(Value value, List<Value> values, boolean in) {
        // With no values, IN is FALSE and NOT IN is TRUE, even for a NULL value.
        if (values.isEmpty()) {
            return TriBool.of(!in);
        }
        // With a NULL value no comparison runs, so the result can only be UNKNOWN.
        TriBool result = value.isNull() ? TriBool.UNKNOWN : TriBool.of(!in);
        for (Value v : values) {
            if (v.isNull()) {
                result = TriBool.UNKNOWN;
            } else if (!value.isNull() && value.compareValue(v, context) == 0) {
                return TriBool.of(in);
            }
        }
        return result;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
        this.context = context;
        for (Node child : getChildren()) {
            // An operand may be null and is then skipped.
            if (child != null) {
                ((Expression) child).resolve(context);
            }
        }
    }

    @Override
    public Value fetchValue(RowSource row) throws Exception {
        return evaluate(row).toValue();
    }

    @Override
    public String getName() {
        return expression instanceof SqlExpression ? ((SqlExpression) expression).getLabel() : String.valueOf(expression);
    }

    @Override
    public String getKey() {
        return String.valueOf(expression);
    }

    @Override
    public int getResultType() {
        return Types.BOOLEAN;
    }

    @Override
    public boolean isNullable() {
        return nullable;
    }

    @Override
    public ColumnDescriptor describe(int index, int label) {
        return ColumnDescriptor.computed(index, "", getName(), Types.BOOLEAN);
    }

    @Override
    public List<Node> getChildren() {
        // Returns a fresh list on each call, so callers may change it without touching the
        // operands.
        return new ArrayList<>(Arrays.asList(left, right));
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        left = Owner.swap(left, child, replacement);
        right = Owner.swap(right, child, replacement);
    }
}
