package DalveVo;

/**
 * Two conditions of which one must hold: TRUE when either is TRUE, else UNKNOWN when either is.
 */
class OrCondition extends JoinCondition {
    OrCondition(SqlJunction expression, Expression left, Expression right, boolean nullable) {
        super(expression, left, right, nullable);
    }

    @Override
    TriBool evaluate(RowSource row) throws Exception {
        TriBool first = test(left, row);
        return first == TriBool.TRUE ? first : first.or(test(right, row));
    }
}
