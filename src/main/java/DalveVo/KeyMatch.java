package DalveVo;

/**
 * One condition on a key column: the operator and the column of the other side it is compared with.
 */
class KeyMatch {
    private final ComparisonOperator operator;
    private final KeyReference operand;

    /**
     * The key column this constrains is its KeyMatchMap key, so a match holds only the operator
     * and the other side.
     */
    KeyMatch(ComparisonOperator operator, KeyReference operand) {
        this.operator = operator;
        this.operand = operand;
    }

    ComparisonOperator getOperator() {
        return operator;
    }

    KeyReference getOperand() {
        return operand;
    }
}
