package DalveVo;

/**
 * A comparison whose right operand is a sub-query, as in col IN (SELECT ...).
 */
class SubqueryComparison extends Comparison {
    SubqueryComparison(Owner left, ComparisonOperator operator, SelectStatement subquery) {
        // The sub-query is the comparison's right operand.
        super(left, operator, subquery);
    }
}
