package DalveVo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Turns the syntax expressions of one query into evaluable ones over the rows of its FROM table:
 * columns are bound to their position in the row, literals and parameters are read, conditions
 * become JoinConditions, NOT a NotExpression and function calls FunctionCallExpressions. Every
 * node made is resolved.
 */
class ExpressionFactory implements ExpressionConverter {
    /** The operand node: a column bound to the row, a literal, or a parameter. */
    static final class FactoryNode extends BaseColumnNode {
        private Expression parent;

        FactoryNode(Owner owner, Owner valueRef, String name, TableRef table, String label, String alias) {
            super(owner, valueRef, name, table, label, alias, null);
        }

        @Override
        protected BaseColumnNode cloneNode() {
            FactoryNode copy = new FactoryNode(getOwner(), getSourceHolder(), getName(), getTable(), getTableName(), getAlias());
            copy.parent = parent;
            return copy;
        }

        @Override
        public Expression getParent() {
            return parent;
        }
    }

    private final Owner owner;
    private final TableRef table;
    private final Binding[] columns;
    private final ResolveContext context;
    private final BitSet used = new BitSet();
    private FunctionResolver functions;

    /**
     * @param owner the statement the expressions belong to
     * @param table the FROM table, null for none
     * @param columns the columns of its rows
     */
    ExpressionFactory(Owner owner, TableRef table, Binding[] columns, ResolveContext context) {
        this.owner = owner;
        this.table = table;
        this.columns = columns != null ? columns : new Binding[0];
        this.context = context;
    }

    /** The positions of the columns the expressions made so far read. */
    BitSet getUsedColumns() {
        return used;
    }

    @Override
    public Expression convert(Owner node) throws Exception {
        Expression expression = build(node);
        expression.resolve(context);
        return expression;
    }

    Expression build(Owner node) throws Exception {
        if (node instanceof ColumnReference) {
            return column((ColumnReference) node);
        }
        if (node instanceof Constant) {
            return new FactoryNode(owner, node, node.getName(), null, ((Constant) node).getAlias(), null);
        }
        if (node instanceof Comparison) {
            Comparison comparison = (Comparison) node;
            Expression left = build(comparison.getLeft());
            ComparisonCondition condition;
            if (comparison.getRight() instanceof ValueList) {
                condition = new ComparisonCondition(comparison, left, null, true);
                List<Expression> items = new ArrayList<>();
                for (Owner item : ((ValueList) comparison.getRight()).getItems()) {
                    items.add(adopt(build(item), condition));
                }
                condition.setItems(items);
            } else {
                Expression right = build(comparison.getRight());
                condition = new ComparisonCondition(comparison, left, right, true);
                adopt(right, condition);
            }
            adopt(left, condition);
            return condition;
        }
        if (node instanceof SqlJunction) {
            SqlJunction junction = (SqlJunction) node;
            Expression left = build(junction.getLeft());
            Expression right = build(junction.getRight());
            JoinCondition condition = junction.getOperator() == LogicalOperator.And ? new AndCondition(junction, left, right, true)
                    : new OrCondition(junction, left, right, true);
            adopt(left, condition);
            adopt(right, condition);
            return condition;
        }
        if (node instanceof NotCondition) {
            Expression operand = build(((NotCondition) node).getOperand());
            NotExpression not = new NotExpression(table, operand, null, true);
            adopt(operand, not);
            return not;
        }
        if (node instanceof FunctionCall) {
            return call((FunctionCall) node);
        }
        throw ErrorFactory.create(ErrorCategory.SQL, "The expression {0} cannot be evaluated.", String.valueOf(node));
    }

    /** A call of a function FunctionResolver knows and the engine runs; an error names any other. */
    private Expression call(FunctionCall call) throws Exception {
        SqlStatement statement = owner instanceof SqlStatement ? (SqlStatement) owner : null;
        if (functions == null) {
            functions = FunctionCallExpression.resolverFor(context, statement);
        }
        FunctionDef function = functions.resolveFunction(call, false);
        if (!(function instanceof AbstractFunction) || function.isServerSide()) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The function {0} is not supported.", call.getName());
        }
        List<Expression> arguments = new ArrayList<>();
        for (Owner argument : call.getArguments()) {
            // the * of COUNT(*) stands for the row
            arguments.add(argument == null || "*".equals(argument.getName()) && argument instanceof ColumnReference ? null : build(argument));
        }
        FunctionCallExpression expression = new FunctionCallExpression(call, (AbstractFunction) function, arguments, table, statement);
        arguments.forEach(argument -> adopt(argument, expression));
        return expression;
    }

    /** Records the condition as the parent of an operand node. */
    static Expression adopt(Expression operand, Expression parent) {
        if (operand instanceof FactoryNode) {
            ((FactoryNode) operand).parent = parent;
        }
        return operand;
    }

    /** The node of a column of the FROM table; an error names a table or column not in the query. */
    FactoryNode column(ColumnReference reference) throws Exception {
        if ("*".equals(reference.getName())) {
            throw ErrorFactory.create(ErrorCategory.SQL, "* stands only in the select list.");
        }
        checkQualifier(reference);
        for (int i = 0; i < columns.length; i++) {
            if (MapUtil.equalsIgnoreCase(columns[i].getName(), reference.getName())) {
                String label = reference.getAlias() != null ? reference.getAlias() : columns[i].getName();
                FactoryNode node = new FactoryNode(owner, null, columns[i].getName(), table, label, null);
                node.bind(i, columns[i]);
                used.set(i);
                return node;
            }
        }
        throw table == null ? ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' cannot be used here.", reference.getName())
                : ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' does not exist in the table '{1}'.", reference.getName(), table.getName());
    }

    private void checkQualifier(ColumnReference reference) throws MetadataException {
        String qualifier = reference.getTable() == null ? null : reference.getTable().getName();
        if (qualifier != null && (table == null || !MapUtil.equalsIgnoreCase(qualifier, table.getAlias())
                && (table.hasAlias() || !MapUtil.equalsIgnoreCase(qualifier, table.getName())))) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The table or alias '{0}' is not in the query.", qualifier);
        }
    }

    /** A node for each column * stands for (those of a qualified table.*), hidden ones left out. */
    List<FactoryNode> expandStar(ColumnReference star) throws Exception {
        checkQualifier(star);
        List<FactoryNode> nodes = new ArrayList<>();
        for (int i = 0; i < columns.length; i++) {
            if (!columns[i].isHidden()) {
                FactoryNode node = new FactoryNode(owner, null, "*", table, null, null);
                node.bind(i, columns[i]);
                used.set(i);
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** Binds or resolves a copy of a node made here, as the node was. */
    void prepare(ResolvableExpression node) throws Exception {
        if (node.hasFieldValue()) {
            node.resolve(context);
        } else {
            node.bind(node.getColumnIndex(), columns[node.getColumnIndex()]);
        }
    }
}
