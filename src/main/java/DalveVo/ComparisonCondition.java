package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates a comparison. A NULL operand makes it UNKNOWN, except for IS [NOT] NULL; IN is TRUE
 * when an item equals the value, UNKNOWN when none does but one is NULL; LIKE takes % for any run
 * of characters and _ for one. Text compares with case.
 */
class ComparisonCondition extends JoinCondition {
    private final ComparisonOperator operator;
    /**
     * Empty until setItems, so an IN with no items is checked against no values.
     */
    private List<Expression> items = new ArrayList<>();

    ComparisonCondition(Comparison expression, Expression left, Expression right, boolean nullable) {
        super(expression, left, right, nullable);
        this.operator = expression.getOperator();
    }

    /** The context the condition compares in, for a condition made after the query was resolved. */
    void setScope(ResolveContext scope) {
        this.context = scope;
    }

    /** The items of an IN list. */
    void setItems(List<Expression> items) {
        // The list itself is kept, not a copy; onReplaced later changes it in place with
        // replaceAll, so it must be modifiable.
        this.items = items;
    }

    @Override
    TriBool evaluate(RowSource row) throws Exception {
        Value value = left.fetchValue(row);
        // Checked before the NULL test, since only IS and IS NOT answer TRUE or FALSE for NULL;
        // the right operand is not read here.
        if (operator == ComparisonOperator.IS || operator == ComparisonOperator.IS_NOT) {
            return TriBool.of(value.isNull() == (operator == ComparisonOperator.IS));
        }
        if (value.isNull()) {
            return TriBool.UNKNOWN;
        }
        // IN reads its items, not the right operand; every item is fetched before isIn decides.
        if (operator == ComparisonOperator.IN || operator == ComparisonOperator.NOT_IN) {
            List<Value> values = new ArrayList<>();
            for (Expression item : items) {
                values.add(item.fetchValue(row));
            }
            return isIn(value, values, operator == ComparisonOperator.IN);
        }
        Value other = right.fetchValue(row);
        if (other.isNull()) {
            return TriBool.UNKNOWN;
        }
        if (operator == ComparisonOperator.LIKE || operator == ComparisonOperator.NOT_LIKE) {
            // The right value is the pattern; both sides become text through String.valueOf.
            boolean match = MapUtil.likePattern(String.valueOf(other.getValue()), null, 0).matcher(String.valueOf(value.getValue())).matches();
            return TriBool.of(match == (operator == ComparisonOperator.LIKE));
        }
        // Negative, zero or positive as the value sorts before, equal to or after the other; the
        // context decides how they compare.
        int c = value.compareValue(other, context);
        switch (operator) {
            case EQUAL: return TriBool.of(c == 0);
            case NOT_EQUAL: return TriBool.of(c != 0);
            case BIGGER: return TriBool.of(c > 0);
            case BIGGER_EQUAL: return TriBool.of(c >= 0);
            case SMALLER: return TriBool.of(c < 0);
            // IN, LIKE and IS are handled above, so only SMALLER_EQUAL reaches this.
            default: return TriBool.of(c <= 0);
        }
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = super.getChildren();
        // The IN items are listed as children, so a walk of the tree reaches them and can replace
        // them.
        children.addAll(items);
        return children;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        super.onReplaced(child, replacement);
        items.replaceAll(i -> Owner.swap(i, child, replacement));
    }

    @Override
    public void replace(ResolvableExpression old, ResolvableExpression replacement) {
        // A resolved expression is replaced the same way as any other child.
        onReplaced(old, replacement);
    }
}
