package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * EXISTS (SELECT ...), TRUE when the sub-query gives a row, and value [NOT] IN (SELECT ...): TRUE
 * when a value of the sub-query equals the value, UNKNOWN when none does but the value or one of
 * them is NULL; with no values IN is FALSE and NOT IN TRUE.
 */
class SubQueryCondition extends JoinCondition {
    private final ComparisonOperator operator;
    private AliasedExpression query;

    /**
     * @param left the value looked for, null for EXISTS
     * @param operator IN or NOT_IN, null for EXISTS
     */
    SubQueryCondition(Owner expression, Expression left, ComparisonOperator operator, AliasedExpression query) {
        super(expression, left, null, true);
        this.operator = operator;
        this.query = query;
    }

    @Override
    TriBool evaluate(RowSource row) throws Exception {
        // The sub-query is evaluated with the row being tested, so the row's values reach it.
        List<Value> values = ((SubQueryValues) query.evaluateRow(row)).getValues();
        // EXISTS is never UNKNOWN; for IN and NOT IN, any operator other than IN counts as NOT IN.
        return left == null ? TriBool.of(!values.isEmpty()) : isIn(left.fetchValue(row), values, operator == ComparisonOperator.IN);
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
        // The replaced child may be either the value or the query, so both are checked.
        left = Owner.swap(left, child, replacement);
        query = Owner.swap(query, child, replacement);
    }

    @Override
    public void replace(ResolvableExpression old, ResolvableExpression replacement) {
        onReplaced(old, replacement);
    }
}
