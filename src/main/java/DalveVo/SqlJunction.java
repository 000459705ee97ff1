package DalveVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two conditions joined by AND or OR.
 */
class SqlJunction extends Condition {
    private Owner left;
    private final LogicalOperator operator;
    private Owner right;

    SqlJunction(Owner left, LogicalOperator operator, Owner right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    Owner getLeft() {
        return left;
    }

    LogicalOperator getOperator() {
        return operator;
    }

    Owner getRight() {
        return right;
    }

    @Override
    public List<Node> getChildren() {
        return new ArrayList<>(Arrays.asList(left, right));
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        left = swap(left, child, replacement);
        right = swap(right, child, replacement);
    }

    @Override
    public String toString() {
        return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
    }

    /** The conditions joined by the operator, null ones left out; null when none is left. */
    static Owner combine(java.util.List<?> conditions, LogicalOperator operator) {
        Owner result = null;
        for (Object c : conditions) {
            if (c != null) {
                result = result == null ? (Owner) c : new SqlJunction(result, operator, (Owner) c);
            }
        }
        return result;
    }
}
