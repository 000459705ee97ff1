/*
 * Represents a NOT condition as a syntax node with one child, so rewrites and visitors reach the
 * negated condition through getChildren and onReplaced.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * NOT and the condition it negates.
 */
class NotCondition extends Condition {
    private Owner operand;

    NotCondition(Owner operand) {
        this.operand = operand;
    }

    Owner getOperand() {
        return operand;
    }

    @Override
    public List<Node> getChildren() {
        // A new list is built on each call, so editing it does not change the operand.
        List<Node> children = new ArrayList<>();
        children.add(operand);
        return children;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        operand = swap(operand, child, replacement);
    }

    @Override
    public String toString() {
        return "NOT " + operand;
    }
}
