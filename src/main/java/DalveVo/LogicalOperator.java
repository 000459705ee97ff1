package DalveVo;

/**
 * The operator joining two conditions.
 */
enum LogicalOperator {
    /**
     * Constant names are mixed case, so valueOf needs exactly "And" or "Or".
     */
    And, Or
}
