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
        // A new list is made on each call, so editing it leaves the junction unchanged.
        return new ArrayList<>(Arrays.asList(left, right));
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        // Both sides go through swap, so a child that sits on both sides is replaced on each.
        left = swap(left, child, replacement);
        right = swap(right, child, replacement);
    }

    @Override
    public String toString() {
        // name() gives "And" or "Or", which is upper-cased to AND or OR.
        return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
    }

    /** The two conditions joined by AND; the other one when either is null. */
    static Owner and(Owner left, Owner right) {
        return left == null ? right : right == null ? left : new SqlJunction(left, LogicalOperator.And, right);
    }

    /** The conditions joined by AND at the top of a condition, added to list in order. */
    static List<Owner> conjuncts(Owner condition, List<Owner> list) {
        // Only AND is flattened: (a AND b) AND (c OR d) gives [a, b, (c OR d)]. A null condition
        // adds nothing.
        if (condition instanceof SqlJunction && ((SqlJunction) condition).getOperator() == LogicalOperator.And) {
            conjuncts(((SqlJunction) condition).getLeft(), list);
            conjuncts(((SqlJunction) condition).getRight(), list);
        } else if (condition != null) {
            list.add(condition);
        }
        return list;
    }

    /** The conditions joined by the operator, null ones left out; null when none is left. */
    static Owner combine(List<?> conditions, LogicalOperator operator) {
        Owner result = null;
        for (Object c : conditions) {
            if (c != null) {
                // The result is left-deep: [a, b, c] gives ((a op b) op c). An element that is not
                // an Owner throws ClassCastException.
                result = result == null ? (Owner) c : new SqlJunction(result, operator, (Owner) c);
            }
        }
        return result;
    }
}
