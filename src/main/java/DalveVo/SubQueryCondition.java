package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * EXISTS (SELECT ...), TRUE when the sub-query gives a row, and value [NOT] IN (SELECT ...): TRUE
 * when a value of the sub-query equals the value, UNKNOWN when none does but the value or one of
 * them is NULL; with no values IN is FALSE and NOT IN TRUE.
 */
class SubQueryCondition extends JoinCondition {
    private Expression left;
    private final ComparisonOperator operator;
    private AliasedExpression query;

    /**
     * @param left the value looked for, null for EXISTS
     * @param operator IN or NOT_IN, null for EXISTS
     */
    SubQueryCondition(Owner expression, Expression left, ComparisonOperator operator, AliasedExpression query) {
        super(expression, true);
        this.left = left;
        this.operator = operator;
        this.query = query;
    }

    @Override
    TriBool evaluate(RowSource row) throws Exception {
        List<Value> values = ((SubQueryValues) query.evaluateRow(row)).getValues();
        if (left == null) {
            return TriBool.of(!values.isEmpty());
        }
        boolean in = operator == ComparisonOperator.IN;
        Value value = left.fetchValue(row);
        if (values.isEmpty()) {
            return TriBool.of(!in);
        }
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
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        if (left != null) {
            children.add(left);
        }
        children.add(query);
        return children;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        left = Owner.swap(left, child, replacement);
        query = Owner.swap(query, child, replacement);
    }

    @Override
    public void replace(ResolvableExpression old, ResolvableExpression replacement) {
        onReplaced(old, replacement);
    }
}
