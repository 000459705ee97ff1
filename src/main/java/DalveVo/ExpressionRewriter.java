package DalveVo;

import java.util.List;

/**
 * Rewrites the expressions of a clause from the leaves up. Leaves (columns, literals,
 * parameters) go through filterWhere, other expressions through rewriteExpression; a null result
 * drops the node. Unless a subclass says otherwise, an expression whose operand changed or was
 * dropped is dropped.
 */
abstract class ExpressionRewriter {
    protected ClauseType currentClause;

    /** Rewrites a WHERE condition; null when all of it is dropped. */
    Owner rewrite(Owner where) throws Exception {
        // Set before the walk so that filterWhere and rewriteExpression see the clause being
        // rewritten.
        currentClause = ClauseType.CRITERIA;
        return rewriteOperand(where);
    }

    protected Owner filterWhere(Owner where) throws Exception {
        return where;
    }

    protected SqlExpression rewriteExpression(SqlExpression expression) throws Exception {
        List<Node> children = expression.getChildren();
        if (children != null) {
            for (Node child : children) {
                // Children are compared by identity. A child that was replaced or dropped (null)
                // drops the whole expression; the replacement is not put in its place. Children
                // that are not Owners are not rewritten.
                if (child instanceof Owner && rewriteOperand((Owner) child) != child) {
                    return null;
                }
            }
        }
        return expression;
    }

    protected Owner rewriteOperand(Owner operand) throws Exception {
        if (operand instanceof ColumnReference || operand instanceof Constant) {
            return filterWhere(operand);
        }
        // An operand that is neither a leaf nor a SqlExpression passes unchanged.
        return operand instanceof SqlExpression ? rewriteExpression((SqlExpression) operand) : operand;
    }
}
