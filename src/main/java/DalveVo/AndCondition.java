package DalveVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two conditions that must both hold: FALSE when either is FALSE, else UNKNOWN when either is.
 */
class AndCondition extends JoinCondition {
    private Expression left;
    private Expression right;

    AndCondition(SqlJunction expression, Expression left, Expression right, boolean nullable) {
        super(expression, nullable);
        this.left = left;
        this.right = right;
    }

    void setLeft(Expression left) {
        this.left = left;
    }

    void setRight(Expression right) {
        this.right = right;
    }

    @Override
    TriBool evaluate(RowSource row) throws Exception {
        TriBool first = test(left, row);
        return first == TriBool.FALSE ? first : first.and(test(right, row));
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
