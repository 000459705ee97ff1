package DalveVo;

/**
 * Decides whether two expressions that passed the quick tests stand for the same value.
 */
final class ExpressionMatcher {
    private ExpressionMatcher() {
    }

    /** Two operands match when neither is bound to another position of the row than the other. */
    static boolean matches(ResolvableExpression expression, Expression that, ResolveContext context) {
        if (!(that instanceof ResolvableExpression)) {
            return false;
        }
        int a = expression.getColumnIndex();
        int b = ((ResolvableExpression) that).getColumnIndex();
        // A negative index means the operand is not bound to a position and matches any other: -1
        // with 3 matches, 2 with 3 does not.
        return a < 0 || b < 0 || a == b;
    }
}
