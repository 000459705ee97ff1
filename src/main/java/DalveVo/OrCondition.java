package DalveVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two conditions of which one must hold: TRUE when either is TRUE, else UNKNOWN when either is.
 */
class OrCondition extends JoinCondition {
    private Expression left;
    private Expression right;

    OrCondition(SqlJunction expression, Expression left, Expression right, boolean nullable) {
        super(expression, nullable);
        this.left = left;
        this.right = right;
    }

    @Override
    TriBool evaluate(RowSource row) throws Exception {
        TriBool first = test(left, row);
        return first == TriBool.TRUE ? first : first.or(test(right, row));
    }

    @Override
    public List<Node> getChildren() {
        return new ArrayList<>(Arrays.asList(left, right));
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        left = Owner.swap(left, child, replacement);
        right = Owner.swap(right, child, replacement);
    }
}
