package DalveVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A comparison: left operand, operator, right operand. IN and NOT IN take a ValueList on the
 * right, IS and IS NOT the NULL literal, LIKE a pattern.
 */
class Comparison extends Condition {
    /** A comparison that never holds. */
    static final Comparison FALSE = new Comparison(new Constant(null, false, new ValueReader(ValueType.NUMBER, "1"), -1),
            ComparisonOperator.EQUAL, new Constant(null, false, new ValueReader(ValueType.NUMBER, "0"), -1));

    private Owner left;
    private final ComparisonOperator operator;
    /**
     * Kept as given and only read back through getFlags.
     */
    private final int flags;
    private Owner right;
    private final int position;

    /**
     * @param flags hints a rewrite keeps with the comparison (0 for none)
     * @param position where the operator stands in the SQL text, -1 when not parsed
     */
    Comparison(Owner left, ComparisonOperator operator, int flags, Owner right, int position) {
        this.left = left;
        this.operator = operator;
        this.flags = flags;
        this.right = right;
        this.position = position;
    }

    Comparison(Owner left, ComparisonOperator operator, Owner right) {
        // No flags and position -1: a comparison that was built, not parsed.
        this(left, operator, 0, right, -1);
    }

    Owner getLeft() {
        return left;
    }

    ComparisonOperator getOperator() {
        return operator;
    }

    int getFlags() {
        return flags;
    }

    Owner getRight() {
        return right;
    }

    int getPosition() {
        return position;
    }

    @Override
    public List<Node> getChildren() {
        // A new modifiable list on each call, left before right, so a caller can change it without
        // touching the operands.
        return new ArrayList<>(Arrays.asList(left, right));
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        // Both operands go through swap, so a child at either side can be replaced; operator,
        // flags and position stay.
        left = swap(left, child, replacement);
        right = swap(right, child, replacement);
    }

    @Override
    public String toString() {
        // The operator prints as its SQL text, BIGGER_EQUAL as >=.
        return left + " " + operator + " " + right;
    }
}
