package DalveVo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Builds the operators that give a SELECT its rows: a scan of each table of the FROM clause,
 * joined left to right by merge joins on the equalities of each ON condition. The select list,
 * the condition the rows are kept by and the ORDER BY are converted in the scope it gives.
 */
class PlanBuilder {
    private final SelectStatement select;
    private final ResolveContext context;
    private final List<TableRef> tables;
    private final List<TableScan> scans = new ArrayList<>();
    private final List<Binding[]> columns = new ArrayList<>();
    private final QueryScope scope;
    /** The syntax of the condition rows are kept by: the WHERE and the ON conditions of inner joins. */
    private Owner where;
    /** The conjuncts each table's scan may be given. */
    private final List<List<Owner>> pushed = new ArrayList<>();
    private RowIterator rows;

    PlanBuilder(QuerySession session, SelectStatement select, ResolveContext context) throws Exception {
        this.select = select;
        this.context = context;
        this.tables = new ArrayList<>();
        for (TableRef table : TableCollector.collect(select)) {
            tables.add(table.clone());
        }
        for (TableRef table : tables) {
            TableScan scan = TableScan.open(session, table, context);
            scans.add(scan);
            columns.add(scan.getColumns());
            pushed.add(new ArrayList<>());
        }
        scope = new QueryScope(select, tables, columns, context);
        where = select.getWhere();
        rows = scans.get(0);
        for (int t = 1; t < tables.size(); t++) {
            rows = join(t, TableCollector.collect(select).get(t - 1).getJoin());
        }
        // a table on the right of a LEFT join keeps its rows: the WHERE cannot go to its scan
        for (Owner conjunct : conjuncts(where, new ArrayList<>())) {
            BitSet used = tablesOf(scope.convert(conjunct));
            int table = used.nextSetBit(0);
            if (used.cardinality() == 1 && !isOuter(table)) {
                pushed.get(table).add(conjunct);
            }
        }
    }

    /** Whether the table is the right side of a LEFT join. */
    private boolean isOuter(int table) {
        return table > 0 && TableCollector.collect(select).get(table - 1).getJoin().getType() == JoinType.LEFT;
    }

    /**
     * Joins the rows so far with the table at that position. The ON conjuncts that equate a column
     * of the table with one of the tables before it are the join's keys; those on the table alone
     * filter its rows; for an inner join the others are kept with the WHERE.
     */
    private RowIterator join(int table, JoinClause join) throws Exception {
        KeyMatchMap keys = new KeyMatchMap(context);
        List<ResolvableExpression> masterKeys = new ArrayList<>();
        Owner pairs = null;
        Owner rightFilter = null;
        int offset = scope.getOffset(table);
        for (Owner conjunct : conjuncts(join.getCondition(), new ArrayList<>())) {
            Expression condition = scope.convert(conjunct);
            BitSet used = tablesOf(condition);
            if (used.nextSetBit(table + 1) >= 0 && used.nextSetBit(table + 1) < 64) {
                throw ErrorFactory.create(ErrorCategory.SQL, "The ON condition {0} names a table not joined yet.", String.valueOf(conjunct));
            }
            ResolvableExpression[] key = keyOf(conjunct, condition, table);
            if (key != null) {
                ResolvableExpression detail = key[1].copyWithDefaults();
                detail.setColumnIndex(detail.getColumnIndex() - offset);
                keys.addMatch(new KeyReference(detail), new KeyMatch(ComparisonOperator.EQUAL, new KeyReference(key[0])));
                masterKeys.add(key[0]);
                pairs = and(pairs, conjunct);
            } else if (used.cardinality() == 1 && used.get(table)) {
                rightFilter = and(rightFilter, conjunct);
                pushed.get(table).add(conjunct);
            } else if (join.getType() == JoinType.INNER) {
                where = and(where, conjunct);
            } else {
                throw ErrorFactory.create(ErrorCategory.SQL, "A LEFT JOIN takes equalities between its tables and conditions on its right table only: {0}",
                        String.valueOf(conjunct));
            }
        }
        JoinContext joinContext = new JoinContext(join.getType(), rows, offset, scans.get(table), columns.get(table).length,
                pairs == null ? null : scope.convert(pairs), rightFilter == null ? null : scope.convert(rightFilter));
        MergeJoinOperator operator = new MergeJoinOperator(masterKeys, joinContext);
        operator.joinMasterKeys(keys, offset);
        return operator;
    }

    /**
     * The two columns of an equality between a column of the table and one of the tables before
     * it: {that one, the table's}; null for any other condition.
     */
    private ResolvableExpression[] keyOf(Owner conjunct, Expression condition, int table) {
        if (!(conjunct instanceof Comparison) || ((Comparison) conjunct).getOperator() != ComparisonOperator.EQUAL
                || !(((Comparison) conjunct).getLeft() instanceof ColumnReference) || !(((Comparison) conjunct).getRight() instanceof ColumnReference)) {
            return null;
        }
        ResolvableExpression left = (ResolvableExpression) condition.getChildren().get(0);
        ResolvableExpression right = (ResolvableExpression) condition.getChildren().get(1);
        int leftTable = scope.tableOf(left.getColumnIndex());
        int rightTable = scope.tableOf(right.getColumnIndex());
        if (leftTable < table && rightTable == table) {
            return new ResolvableExpression[] {left, right};
        }
        return rightTable < table && leftTable == table ? new ResolvableExpression[] {right, left} : null;
    }

    /** The tables whose columns an expression reads; bit 64 when it reads what cannot be told (a sub-query). */
    private BitSet tablesOf(Expression expression) {
        BitSet used = new BitSet();
        if (expression instanceof ResolvableExpression) {
            ResolvableExpression operand = (ResolvableExpression) expression;
            if (!operand.hasFieldValue() && operand.getColumnIndex() >= 0) {
                used.set(scope.tableOf(operand.getColumnIndex()));
            }
        } else if (expression != null && expression.getChildren() != null) {
            for (Node child : expression.getChildren()) {
                if (child instanceof Expression) {
                    used.or(tablesOf((Expression) child));
                }
            }
        }
        return used;
    }

    private static Owner and(Owner left, Owner right) {
        return left == null ? right : new SqlJunction(left, LogicalOperator.And, right);
    }

    /** The conditions joined by AND at the top of a condition. */
    static List<Owner> conjuncts(Owner condition, List<Owner> list) {
        if (condition instanceof SqlJunction && ((SqlJunction) condition).getOperator() == LogicalOperator.And) {
            conjuncts(((SqlJunction) condition).getLeft(), list);
            conjuncts(((SqlJunction) condition).getRight(), list);
        } else if (condition != null) {
            list.add(condition);
        }
        return list;
    }

    /** The scope the select list, the condition and the ORDER BY are converted in. */
    ExpressionFactory getFactory() {
        return scope;
    }

    /** The condition rows are kept by, null for none. */
    Expression getFilter() throws Exception {
        return where == null ? null : scope.convert(where);
    }

    /** The rows, once prepare was called. */
    RowIterator getRows() {
        return rows;
    }

    /**
     * Tells each table's scan what the query asks of it: the columns read and the conditions on its
     * columns alone. A single table is given the whole query (its ORDER BY and LIMIT too).
     */
    void prepare() throws Exception {
        if (tables.size() == 1) {
            scans.get(0).prepare(select, scope);
            return;
        }
        BitSet used = scope.getUsedColumns();
        for (int t = 0; t < tables.size(); t++) {
            SelectStatement request = new SelectStatement();
            request.setFrom(tables.get(t));
            for (Owner conjunct : pushed.get(t)) {
                request.setWhere(and(request.getWhere(), conjunct));
            }
            ExpressionFactory factory = new ExpressionFactory(request, tables.get(t), columns.get(t), context);
            BitSet own = used.get(scope.getOffset(t), scope.getOffset(t + 1));
            factory.getUsedColumns().or(own);
            scans.get(t).prepare(request, factory);
        }
    }
}
