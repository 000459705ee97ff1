package DalveVo;

/**
 * Two conditions that must both hold: FALSE when either is FALSE, else UNKNOWN when either is.
 */
class AndCondition extends JoinCondition {
    AndCondition(SqlJunction expression, Expression left, Expression right, boolean nullable) {
        super(expression, left, right, nullable);
    }

    @Override
    TriBool evaluate(RowSource row) throws Exception {
        TriBool first = test(left, row);
        // On FALSE the right side is never tested, so its errors and its cost do not arise.
        return first == TriBool.FALSE ? first : first.and(test(right, row));
    }
}
