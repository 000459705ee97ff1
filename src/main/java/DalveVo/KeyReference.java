package DalveVo;

/**
 * A column taking part in a join condition, bound within its own table's row.
 */
class KeyReference {
    private final ResolvableExpression expression;

    /**
     * No equals or hashCode is defined, so KeyMatchMap keys match by identity: two references to
     * the same column are two keys.
     */
    KeyReference(ResolvableExpression expression) {
        this.expression = expression;
    }

    ResolvableExpression getExpression() {
        return expression;
    }
}
