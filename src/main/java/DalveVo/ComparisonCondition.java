package DalveVo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Evaluates a comparison. A NULL operand makes it UNKNOWN, except for IS [NOT] NULL; IN is TRUE
 * when an item equals the value, UNKNOWN when none does but one is NULL; LIKE takes % for any run
 * of characters and _ for one. Text compares with case.
 */
class ComparisonCondition extends JoinCondition {
    private final ComparisonOperator operator;
    private Expression left;
    private Expression right;
    private List<Expression> items = new ArrayList<>();

    ComparisonCondition(Comparison expression, Expression left, Expression right, boolean nullable) {
        super(expression, nullable);
        this.operator = expression.getOperator();
        this.left = left;
        this.right = right;
    }

    void setLeft(Expression left) {
        this.left = left;
    }

    void setRight(Expression right) {
        this.right = right;
    }

    /** The items of an IN list. */
    void setItems(List<Expression> items) {
        this.items = items;
    }

    @Override
    TriBool evaluate(RowSource row) throws Exception {
        Value value = left.fetchValue(row);
        if (operator == ComparisonOperator.IS || operator == ComparisonOperator.IS_NOT) {
            return TriBool.of(value.isNull() == (operator == ComparisonOperator.IS));
        }
        if (value.isNull()) {
            return TriBool.UNKNOWN;
        }
        if (operator == ComparisonOperator.IN || operator == ComparisonOperator.NOT_IN) {
            boolean in = operator == ComparisonOperator.IN;
            TriBool result = TriBool.of(!in);
            for (Expression item : items) {
                Value v = item.fetchValue(row);
                if (v.isNull()) {
                    result = TriBool.UNKNOWN;
                } else if (value.compareValue(v, context) == 0) {
                    return TriBool.of(in);
                }
            }
            return result;
        }
        Value other = right.fetchValue(row);
        if (other.isNull()) {
            return TriBool.UNKNOWN;
        }
        if (operator == ComparisonOperator.LIKE || operator == ComparisonOperator.NOT_LIKE) {
            boolean match = toPattern(String.valueOf(other.getValue())).matcher(String.valueOf(value.getValue())).matches();
            return TriBool.of(match == (operator == ComparisonOperator.LIKE));
        }
        int c = value.compareValue(other, context);
        switch (operator) {
            case EQUAL: return TriBool.of(c == 0);
            case NOT_EQUAL: return TriBool.of(c != 0);
            case BIGGER: return TriBool.of(c > 0);
            case BIGGER_EQUAL: return TriBool.of(c >= 0);
            case SMALLER: return TriBool.of(c < 0);
            default: return TriBool.of(c <= 0);
        }
    }

    private static Pattern toPattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        children.add(left);
        children.add(right);
        children.addAll(items);
        return children;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        left = Owner.swap(left, child, replacement);
        right = Owner.swap(right, child, replacement);
        items.replaceAll(i -> Owner.swap(i, child, replacement));
    }

    @Override
    public void replace(ResolvableExpression old, ResolvableExpression replacement) {
        onReplaced(old, replacement);
    }
}
