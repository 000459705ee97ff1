package DalveVo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Turns the syntax expressions of one query into evaluable ones over the rows of its tables, side
 * by side in the row (a join's combined row: the columns of the first table, then those of the
 * next, ...): columns are bound to their position in the row, literals and parameters are read,
 * conditions become JoinConditions, NOT a NotExpression and function calls
 * FunctionCallExpressions. A qualified column is looked up in the table of that alias (or name);
 * an unqualified one in the one table that has it. Every node made is resolved.
 */
class ExpressionFactory implements ExpressionConverter {
    /** The operand node: a column bound to the row, a literal, or a parameter. */
    static final class FactoryNode extends BaseColumnNode {
        /**
         * Set by adopt after construction; null for a node at the top of an expression.
         */
        private Expression parent;

        FactoryNode(Owner owner, Owner valueRef, String name, TableRef table, String label, String alias) {
            super(owner, valueRef, name, table, label, alias, null);
        }

        @Override
        protected BaseColumnNode cloneNode() {
            FactoryNode copy = new FactoryNode(getOwner(), getSourceHolder(), getName(), getTable(), getLabel(), getAlias());
            // The copy keeps the parent, so it still reports the condition the original belonged
            // to.
            copy.parent = parent;
            return copy;
        }

        @Override
        public Expression getParent() {
            return parent;
        }
    }

    /** The statement the expressions belong to. */
    protected final Owner owner;
    protected final ResolveContext context;
    /** The tables in the order of their columns in the row, and the columns of each. */
    protected final List<TableRef> tables;
    protected final List<Binding[]> columns;
    /** Where the columns of each table start in the row; the last is the row's width. */
    private final int[] offsets;
    private final Binding[] row;
    /** The one table of the query, null for none or several. */
    private final TableRef table;
    private final BitSet used = new BitSet();
    private FunctionResolver functions;

    /**
     * @param owner the statement the expressions belong to
     * @param table the FROM table, null for none
     * @param columns the columns of its rows
     */
    ExpressionFactory(Owner owner, TableRef table, Binding[] columns, ResolveContext context) {
        // Without a table the row is empty: offsets is [0] and the width 0.
        this(owner, context, table == null ? List.of() : List.of(table), table == null ? List.of() : List.<Binding[]>of(columns));
    }

    /**
     * @param tables the tables in the order of their columns in the row
     * @param columns the columns of each table
     */
    ExpressionFactory(Owner owner, ResolveContext context, List<TableRef> tables, List<Binding[]> columns) {
        this.owner = owner;
        this.context = context;
        this.tables = tables;
        this.columns = columns;
        // With several tables this is null, and NOT and function calls get no table.
        this.table = tables.size() == 1 ? tables.get(0) : null;
        this.offsets = new int[tables.size() + 1];
        List<Binding> all = new ArrayList<>();
        for (int i = 0; i < tables.size(); i++) {
            // Running sum: tables of 3 and 2 columns give offsets [0, 3, 5], a row 5 wide.
            offsets[i + 1] = offsets[i] + columns.get(i).length;
            all.addAll(List.of(columns.get(i)));
        }
        this.row = all.toArray(new Binding[0]);
    }

    /** Where the columns of the table at that position start in the row. */
    int getOffset(int table) {
        return offsets[table];
    }

    /** The position of the table a column of the row belongs to. */
    int tableOf(int column) {
        int table = 0;
        // column must be below the row's width, or offsets is read out of bounds. Example: with
        // [0, 3, 5], column 4 is in table 1.
        while (column >= offsets[table + 1]) {
            table++;
        }
        return table;
    }

    /** The positions of the columns the expressions made so far read. */
    BitSet getUsedColumns() {
        // The live set, not a copy; it grows as more columns are bound.
        return used;
    }

    /** The Java value of a node that needs no row, such as a literal or a parameter; null for NULL. */
    Object valueOf(Owner node) throws Exception {
        // fetchValue gets no row, so node must not read a column.
        Value value = convert(node).fetchValue(null);
        return value.isNull() ? null : value.getValue();
    }

    @Override
    public Expression convert(Owner node) throws Exception {
        Expression expression = build(node);
        // convert calls resolve on the root only; build calls it on nothing.
        expression.resolve(context);
        return expression;
    }

    Expression build(Owner node) throws Exception {
        if (node instanceof ColumnReference) {
            return column((ColumnReference) node);
        }
        if (node instanceof Constant) {
            // The constant is its own value source and belongs to no table.
            return new FactoryNode(owner, node, node.getName(), null, ((Constant) node).getAlias(), null);
        }
        if (node instanceof Comparison) {
            Comparison comparison = (Comparison) node;
            Expression left = build(comparison.getLeft());
            ComparisonCondition condition;
            if (comparison.getRight() instanceof ValueList) {
                // The condition exists before its items so each can take it as parent; the items
                // follow through setItems.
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
            // Any operator other than And becomes an OrCondition.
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
        // Built on first use and reused for every later call; statement is null when owner is not
        // a SqlStatement.
        if (functions == null) {
            functions = FunctionCallExpression.resolverFor(context, statement);
        }
        FunctionDef function = functions.resolveFunction(call, false);
        // Only functions the engine evaluates itself pass; server-side ones are rejected here.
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

    /** The node of a column of the tables; an error names a table or column not in the query, or one in two tables. */
    FactoryNode column(ColumnReference reference) throws Exception {
        if ("*".equals(reference.getName())) {
            throw ErrorFactory.create(ErrorCategory.SQL, "* stands only in the select list.");
        }
        String qualifier = reference.getQualifier();
        List<Integer> named = tablesNamed(qualifier);
        // Without a qualifier tablesNamed gives every table, so empty means the query has none.
        if (named.isEmpty()) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' cannot be used here.", reference.getName());
        }
        FactoryNode found = null;
        for (int t : named) {
            Binding[] table = columns.get(t);
            for (int i = 0; i < table.length; i++) {
                // Names match ignoring case; break keeps a repeat within one table from counting
                // as ambiguous, only a match in a second table does.
                if (MapUtil.equalsIgnoreCase(table[i].getName(), reference.getName())) {
                    if (found != null) {
                        throw ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' is in more than one table of the query; name its table.", reference.getName());
                    }
                    // The label is the reference's alias, else the column's name as the table
                    // spells it.
                    found = bound(t, i, table[i].getName(), reference.getAlias() != null ? reference.getAlias() : table[i].getName());
                    break;
                }
            }
        }
        // In a join an unqualified miss names no table; otherwise the qualifier or the one table
        // is named.
        if (found == null && qualifier == null && tables.size() > 1) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' does not exist in the tables of the query.", reference.getName());
        }
        if (found == null) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' does not exist in the table '{1}'.", reference.getName(),
                    qualifier != null ? qualifier : tables.get(0).getName());
        }
        return found;
    }

    /** The nodes of a select item: one for each column a * stands for, else the item converted. */
    List<Expression> convertItem(SqlExpression item) throws Exception {
        if ("*".equals(item.getName()) && item instanceof ColumnReference) {
            return new ArrayList<>(expandStar((ColumnReference) item));
        }
        return List.of(convert(item));
    }

    /** A node for each column * stands for (those of the table a qualified table.* names), hidden ones left out. */
    List<FactoryNode> expandStar(ColumnReference star) throws Exception {
        List<FactoryNode> nodes = new ArrayList<>();
        for (int t : tablesNamed(star.getQualifier())) {
            Binding[] table = columns.get(t);
            for (int i = 0; i < table.length; i++) {
                if (!table[i].isHidden()) {
                    // Hidden columns are skipped but keep their place, so offsets still count
                    // them.
                    nodes.add(bound(t, i, "*", null));
                }
            }
        }
        return nodes;
    }

    /** The positions of the tables a qualifier names, all for none; an error when it names none. */
    private List<Integer> tablesNamed(String qualifier) throws MetadataException {
        List<Integer> named = new ArrayList<>();
        for (int t = 0; t < tables.size(); t++) {
            if (qualifier == null || tables.get(t).isNamedBy(qualifier)) {
                named.add(t);
            }
        }
        // A null qualifier never errors, even with no tables.
        if (named.isEmpty() && qualifier != null) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The table or alias '{0}' is not in the query.", qualifier);
        }
        return named;
    }

    /** The node of the column at a position of the table at position t, read by the expressions. */
    FactoryNode bound(int t, int column, String name, String label) {
        FactoryNode node = new FactoryNode(owner, null, name, tables.get(t), label, null);
        // Position in the combined row: with offsets [0, 3, 5], table 1 column 1 is 4.
        node.bind(offsets[t] + column, columns.get(t)[column]);
        // Star expansion marks its columns as used too.
        used.set(offsets[t] + column);
        return node;
    }

    /** Binds or resolves a copy of a node made here, as the node was. */
    void prepare(ResolvableExpression node) throws Exception {
        if (node.isLiteralOrParameter()) {
            node.resolve(context);
        } else {
            // The copy is bound to the same position of this factory's row, which must hold it.
            node.bind(node.getColumnIndex(), row[node.getColumnIndex()]);
        }
    }
}
