package DalveVo;

/**
 * Rewrites each condition of a query's WHERE (the comparisons under AND, OR and NOT) and folds
 * what becomes FALSE: A AND FALSE is FALSE, A OR FALSE is A.
 */
abstract class ConditionRewriterBase {
    protected SelectStatement query;

    /** Rewrites the query's WHERE in place; true when it changed. */
    boolean rewrite(SelectStatement statement) throws Exception {
        // Kept so rewriteCondition can read the query being rewritten.
        this.query = statement;
        return visitStatement(statement);
    }

    protected boolean visitStatement(SqlStatement statement) throws Exception {
        // Only a SelectStatement is accepted; any other statement throws ClassCastException.
        SelectStatement select = (SelectStatement) statement;
        Owner where = select.getWhere();
        Owner rewritten = rewriteTree(where);
        select.setWhere(rewritten);
        // Changed means a different object, so a rewriter returns the same Condition to mean
        // unchanged. A query without WHERE passes null through and counts as unchanged.
        return rewritten != where;
    }

    private Owner rewriteTree(Owner node) throws Exception {
        if (node instanceof SqlJunction) {
            SqlJunction junction = (SqlJunction) node;
            Owner left = rewriteTree(junction.getLeft());
            Owner right = rewriteTree(junction.getRight());
            // FALSE is recognised by identity: only Comparison.FALSE folds, not another 1 = 0.
            if (junction.getOperator() == LogicalOperator.And && (left == Comparison.FALSE || right == Comparison.FALSE)) {
                return Comparison.FALSE;
            }
            if (junction.getOperator() == LogicalOperator.Or && (left == Comparison.FALSE || right == Comparison.FALSE)) {
                // FALSE OR FALSE gives FALSE again, so the fold carries on in the parent.
                return left == Comparison.FALSE ? right : left;
            }
            // Rebuilt only when a side changed, so an unchanged tree keeps its objects and rewrite
            // returns false.
            return left == junction.getLeft() && right == junction.getRight() ? node : new SqlJunction(left, junction.getOperator(), right);
        }
        if (node instanceof NotCondition) {
            Owner operand = rewriteTree(((NotCondition) node).getOperand());
            // NOT FALSE is not folded; it stays a NotCondition.
            return operand == ((NotCondition) node).getOperand() ? node : new NotCondition(operand);
        }
        return node instanceof Condition ? rewriteCondition((Condition) node) : node;
    }

    protected abstract Condition rewriteCondition(Condition condition) throws Exception;
}
