/*
 * Rewrites a filter expression so that, while the criteria clause is processed, column references
 * that the entity's bindings do not allow in a where clause are dropped when excludeInvalid is
 * set. The surrounding junctions and comparisons are then rebuilt or removed around the gaps.
 */
package DalveVo;

import java.util.Hashtable;

public class WhereClauseFilter extends ExpressionRewriter
{
    private final Hashtable<String,ColumnLookup> criteria;
    private final boolean excludeInvalid;
    private final TableRef entityContext;

    public WhereClauseFilter(Hashtable<String,ColumnLookup> criteria, TableRef entityContext, boolean excludeInvalid)
    {
        this.criteria = criteria;
        this.excludeInvalid = excludeInvalid;
        this.entityContext = entityContext;
    }

    @Override
    protected Owner filterWhere(Owner where) throws Exception
    {
        if (ClauseType.CRITERIA == currentClause && (where instanceof ColumnReference)) {
            // Criteria are keyed by StringUtil.toKey of the entity name; an entity with no entry
            // leaves every column untouched.
            String key = StringUtil.toKey(entityContext.getName());
            if (criteria.containsKey(key)) {
                Binding binding = criteria.get(key).findBinding(where.getName());
                boolean fieldExists = binding != null;
                // A column passes if its binding is filterable or its IsValidInWhere property
                // reads true. No binding, or a missing property (which defaults to false), counts
                // as not valid.
                boolean isValidInWhere = fieldExists && (binding.isFilterable() || StringUtil.toBoolean(binding.getProperty("IsValidInWhere"), false));
                if (!isValidInWhere && excludeInvalid) {
                    return null;
                }
            }
        }

        return super.filterWhere(where);
    }

    @Override
    protected SqlExpression rewriteExpression(SqlExpression expression) throws Exception
    {
        if (expression instanceof SqlJunction) {
            SqlJunction junction = (SqlJunction)expression;
            Owner left = rewriteOperand(junction.getLeft());
            Owner right = rewriteOperand(junction.getRight());
            // Identity checks, not equals, detect that nothing changed, in which case the original
            // junction object is returned as is. If one side was dropped, the other stands alone:
            // a = 1 AND b = 2 with b invalid becomes a = 1. The surviving operand must be a
            // SqlExpression for the casts below.
            if ((left == junction.getLeft()) && (right == junction.getRight())) {
                return junction;
            } else if ((left != null) && (right != null)) {
                return new SqlJunction(left, junction.getOperator(), right);
            } else if (left != null) {
                return (SqlExpression)left;
            } else if (right != null) {
                return (SqlExpression)right;
            } else {
                return null;
            }
        } else if (expression instanceof Comparison) {
            Comparison comparison = (Comparison)expression;
            Owner left = rewriteOperand(comparison.getLeft());
            Owner right = rewriteOperand(comparison.getRight());
            // Unlike a junction, a comparison with either side dropped is removed whole; for
            // example, b = 2 becomes null, which the enclosing junction then collapses.
            if ((left == comparison.getLeft()) && (right == comparison.getRight())) {
                return comparison;
            } else if ((left != null) && (right != null)) {
                return new Comparison(left, comparison.getOperator(), right);
            } else {
                return null;
            }
        } else {
            return super.rewriteExpression(expression);
        }
    }
}
