package DalveVo;

/**
 * The operator of a comparison, with its SQL text.
 */
enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="),
    IN("IN"), NOT_IN("NOT IN"), LIKE("LIKE"), NOT_LIKE("NOT LIKE"), IS("IS"), IS_NOT("IS NOT");

    private final String text;

    ComparisonOperator(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // The SQL text, which Comparison.toString writes between the operands.
        return text;
    }
}
