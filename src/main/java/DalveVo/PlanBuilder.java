package DalveVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Builds the operators that give a SELECT its rows: a scan of each table of the FROM clause (the
 * cursor of its query for a derived table), joined left to right by merge joins on the equalities
 * of each ON condition. A view whose WHERE has an IN list on a key the server looks up one value at
 * a time is read by one request per value, run in groups by a RowCursor2. A query with GROUP BY,
 * aggregates, HAVING or PIVOT groups the rows (the WHERE before, the HAVING after; with PIVOT the
 * WHERE is on the pivoted rows); DISTINCT groups the rows by the select list after that. The
 * select list, the condition the rows are kept by and the ORDER BY are converted in the scope it
 * gives.
 */
class PlanBuilder {
    private final QuerySession session;
    private final SelectStatement select;
    private final ResolveContext context;
    private final List<TableRef> tables;
    private final List<TableScan> scans = new ArrayList<>();
    /** The rows of each derived table, null for a named table. */
    private final List<RowIterator> derived = new ArrayList<>();
    /** The rows of each table: its scan, or the requests of its key lookups. */
    private final List<RowIterator> sources = new ArrayList<>();
    private final List<Binding[]> columns = new ArrayList<>();
    private final QueryScope scope;
    /** The scope of the rows the select list reads: that of the tables, or of the grouped rows. */
    private QueryScope result;
    private boolean grouped;
    /** The syntax of the condition rows are kept by: the WHERE and the ON conditions of inner joins. */
    private Owner where;
    /** The conjuncts each table's scan may be given. */
    private final List<List<Owner>> pushed = new ArrayList<>();
    private RowIterator rows;

    PlanBuilder(QuerySession session, SelectStatement select, ResolveContext context) throws Exception {
        this.session = session;
        this.select = select;
        this.context = context;
        this.tables = new ArrayList<>();
        for (TableRef table : TableCollector.collect(select)) {
            tables.add(table.clone());
        }
        for (TableRef table : tables) {
            if (table.isSubquery()) {
                // A derived table is planned as a query of its own now, and its cursor gives the
                // rows.
                ResultSet2 query = new Planner().create(table.getSubquery(), session, context);
                Binding[] named = query.getColumns().clone();
                for (int i = 0; i < named.length; i++) {
                    // The columns are renamed to the derived table and its alias, each keeping its
                    // label as both name and label.
                    named[i] = ColumnDescriptor.derive(i, table.getName(), table.getAlias(), named[i].getColumnLabel(), named[i].getColumnLabel(), named[i]);
                }
                // The lists scans, derived, columns and pushed stay parallel: slot t belongs to
                // table t, with null where a list does not apply.
                scans.add(null);
                derived.add(RowIterator.over(query));
                columns.add(named);
            } else {
                TableScan scan = TableScan.open(session, table, context);
                scans.add(scan);
                derived.add(null);
                columns.add(scan.getColumns());
            }
            pushed.add(new ArrayList<>());
        }
        scope = new QueryScope(select, tables, columns, session, context);
        result = scope;
        where = select.getWhere();
        // a table on the right of a LEFT join keeps its rows: the WHERE cannot go to its scan; the
        // WHERE of a PIVOT is on the pivoted rows
        for (Owner conjunct : select.getPivot() != null ? new ArrayList<Owner>() : SqlJunction.conjuncts(where, new ArrayList<>())) {
            // A pushed conjunct stays in the WHERE too, so its rows are filtered again above the
            // scan.
            BitSet used = tablesOf(scope.convert(conjunct));
            int table = used.nextSetBit(0);
            // Only a conjunct on exactly one table goes to a scan. A constant conjunct (no bits)
            // and one whose only bit is 64, a sub-query, stay back.
            if (used.cardinality() == 1 && table < 64 && !isOuter(table)) {
                pushed.get(table).add(conjunct);
            }
        }
        // source fills sources in table order, so it must be called for table 0 and then for each
        // join in order. The join clause of table t is at t - 1.
        rows = source(0);
        for (int t = 1; t < tables.size(); t++) {
            rows = join(t, select.getJoins().get(t - 1));
        }
        // Aggregates are gathered from the select list, the HAVING and the ORDER BY, never from
        // the WHERE.
        List<FunctionCall> aggregates = new ArrayList<>();
        FunctionResolver functions = FunctionCallExpression.resolverFor(context, select);
        for (SqlExpression item : select.getColumns()) {
            collectAggregates(item, functions, aggregates);
        }
        collectAggregates(select.getHaving(), functions, aggregates);
        for (OrderByItem item : select.getOrderBy()) {
            collectAggregates(item.getExpression(), functions, aggregates);
        }
        // With a PIVOT, GROUP BY and the other aggregates are not grouped separately.
        if (select.getPivot() != null) {
            pivot(functions);
        } else if (!select.getGroupBy().isEmpty() || !aggregates.isEmpty() || select.getHaving() != null) {
            group(select.getGroupBy(), aggregates);
        }
        // DISTINCT comes last and groups whatever scope the grouping left.
        if (select.isDistinct()) {
            distinct();
        }
    }

    /** The state of resolving a query against the catalog, before anything was resolved. */
    static ResolutionState createResolutionState(QueryContext query) {
        return new ResolutionState();
    }

    /**
     * The query MinMaxSortRewriter makes of a SELECT of one MIN or MAX over a column of one table,
     * where it fits: MAX, and MIN over a column that cannot be NULL (an ascending sort puts NULL
     * first). A select item without an alias is given its label, which the rewrite names its column
     * by and the rewritten query shows. Any other query is given back as it is.
     */
    static SelectStatement rewrite(QuerySession session, SelectStatement select, ResolveContext context) throws Exception {
        // Only a select list of one item is considered.
        SqlExpression item = select.getColumns().size() == 1 ? select.getColumns().get(0) : null;
        if (!(item instanceof FunctionCall) || !item.getName().equalsIgnoreCase("MIN") && !item.getName().equalsIgnoreCase("MAX")) {
            return select;
        }
        QueryContext query = new QueryContext();
        query.setQuery(new PreparedQuery(session, select, String.valueOf(select), new ArrayList<>()));
        FunctionResolver functions = FunctionCallExpression.resolverFor(context, select);
        PlanContext plan = new PlanContext(session, context);
        // This sets the alias on the statement itself before the rewrite, and it stays set even
        // when the original is given back.
        if (item.getAlias() == null) {
            item.setAlias(item.getLabel());
        }
        QueryPlan rewritten = new MinMaxSortRewriter(query, functions).createPlan(plan, query, false);
        if (rewritten == null) {
            return select;
        }
        if (item.getName().equalsIgnoreCase("MIN")) {
            Binding[] columns = plan.getCatalogManager(query).getColumns(select.getFrom());
            Binding column = columns == null ? null : new ColumnLookup(columns).findBinding(((FunctionCall) item).getArguments().get(0).getName());
            // A column that is not found, or that can be NULL, keeps the original query.
            if (column == null || column.isNullable()) {
                return select;
            }
        }
        // the rewritten query shows its column under the label of the original
        rewritten.getStatement().getColumns().get(0).setAlias(item.getAlias());
        return rewritten.getStatement();
    }

    /** The aggregate calls under a node, sub-queries left out. */
    private static void collectAggregates(Node node, FunctionResolver functions, List<FunctionCall> aggregates) {
        if (node instanceof FunctionCall) {
            try {
                if (functions.resolveFunction((FunctionCall) node, false) instanceof AggregateFunction) {
                    // contains compares with equals, so a call equal to one already listed is not
                    // added again.
                    if (!aggregates.contains(node)) {
                        aggregates.add((FunctionCall) node);
                    }
                    // The arguments of an aggregate are not searched, so an aggregate nested in
                    // one is not listed.
                    return;
                }
            } catch (Exception e) {
                // not a function the engine runs: ExpressionFactory tells when it is converted
            }
        }
        // Sub-queries are skipped, since their aggregates belong to their own query.
        if (node != null && !(node instanceof SubQueryExpression) && node.getChildren() != null) {
            for (Node child : node.getChildren()) {
                collectAggregates(child, functions, aggregates);
            }
        }
    }

    /** Groups the rows of the tables by the keys, with the aggregates of each group; the HAVING keeps groups. */
    private void group(List<Owner> keys, List<FunctionCall> calls) throws Exception {
        List<Expression> keyValues = new ArrayList<>();
        List<Binding> grouped = new ArrayList<>();
        for (Owner key : keys) {
            keyValues.add(scope.convert(key));
            // Key columns come first and are numbered 0 to keys - 1. Each aggregate's column
            // follows them.
            grouped.add(keyValues.get(grouped.size()).describe(grouped.size(), 0));
        }
        List<FunctionCallExpression> aggregates = new ArrayList<>();
        // Keyed by node identity, not equality, so the scope finds the very call node it was
        // given.
        IdentityHashMap<Owner, Integer> positions = new IdentityHashMap<>();
        for (FunctionCall call : calls) {
            aggregates.add((FunctionCallExpression) scope.convert(call));
            positions.put(call, grouped.size());
            grouped.add(ColumnDescriptor.computed(grouped.size(), "", call.getLabel(), aggregates.get(aggregates.size() - 1).getResultType()));
        }
        // The WHERE runs inside the operator, below the grouping. From here on the HAVING is the
        // pending condition.
        rows = new AggregateOperator(rows, where == null ? null : scope.convert(where), keyValues, aggregates, null, null);
        result = new QueryScope(scope, select, tables.get(0), grouped.toArray(new Binding[0]), keys, positions, grouped.size(), false, session, context);
        where = select.getHaving();
        this.grouped = true;
    }

    /**
     * PIVOT (aggregate(column) FOR pivot IN (names)): the rows are grouped by the other columns of
     * the tables; each group gets a column per name, the aggregate over its rows whose pivot column
     * has that value. The WHERE is on the pivoted rows.
     */
    private void pivot(FunctionResolver functions) throws Exception {
        FunctionCall clause = select.getPivot();
        FunctionCall aggregate = (FunctionCall) clause.getArguments().get(0);
        if (!(functions.resolveFunction(aggregate, false) instanceof AggregateFunction)) {
            throw ErrorFactory.create(ErrorCategory.SQL, "PIVOT takes an aggregate, not {0}.", String.valueOf(aggregate));
        }
        FunctionCallExpression value = (FunctionCallExpression) scope.convert(aggregate);
        Expression pivotColumn = scope.convert(clause.getArguments().get(1));
        // The FOR operand must be a column of the tables, not a literal or a parameter.
        if (!(pivotColumn instanceof ResolvableExpression) || ((ResolvableExpression) pivotColumn).isLiteralOrParameter()) {
            throw ErrorFactory.create(ErrorCategory.SQL, "PIVOT ... FOR takes a column, not {0}.", String.valueOf(clause.getArguments().get(1)));
        }
        NodeList<Owner> names = new NodeList<>();
        // The first name is the aggregate's name, except that COUNT is given a fixed marker string
        // in its place.
        names.add(new Constant(null, false, new ValueReader(ValueType.STRING, aggregate.getName().equalsIgnoreCase("COUNT")
                ? "_@@@PIVOT_COUNT_AGGREGATION@@@_" : aggregate.getName()), -1));
        // The IN names follow, taken from the third argument on.
        names.addAll(clause.getArguments().subList(2, clause.getArguments().size()));
        PivotAggregation operator = new PivotAggregation(new FunctionCall("PIVOT", names), value);
        // the other columns of the tables are the keys; one named like a pivot column is not attached
        BitSet aggregated = new BitSet();
        // Columns the aggregate reads are left out of the keys, as are the pivot column and hidden
        // columns.
        for (Node child : value.getChildren()) {
            if (child instanceof ResolvableExpression && !((ResolvableExpression) child).isLiteralOrParameter()) {
                aggregated.set(((ResolvableExpression) child).getColumnIndex());
            }
        }
        int pivoted = ((ResolvableExpression) pivotColumn).getColumnIndex();
        for (int t = 0; t < tables.size(); t++) {
            for (int i = 0; i < columns.get(t).length; i++) {
                // Column i of table t in the joined row, e.g. offset 4 and i 2 give 6.
                int at = scope.getOffset(t) + i;
                if (at != pivoted && !aggregated.get(at) && !columns.get(t)[i].isHidden()) {
                    // Each key is qualified by its table's qualifier.
                    TableRef qualifier = new TableRef(null, null, tables.get(t).getQualifier(), null);
                    operator.attach(select, new ColumnReference(qualifier, columns.get(t)[i].getName()));
                }
            }
        }
        List<Owner> keys = new ArrayList<>();
        List<Expression> keyValues = new ArrayList<>();
        List<Binding> grouped = new ArrayList<>();
        for (Node child : operator.getChildren()) {
            keys.add((Owner) child);
            keyValues.add(scope.convert((Owner) child));
            grouped.add(keyValues.get(grouped.size()).describe(grouped.size(), 0));
        }
        // The pivoted value columns are numbered after the keys.
        operator.setIndex(grouped.size());
        operator.resolve(context);
        grouped.addAll(List.of(operator.getColumns()));
        // No WHERE is given to the operator: with PIVOT it stays pending for the pivoted rows.
        rows = new AggregateOperator(rows, null, keyValues, List.of(value), pivotColumn, operator);
        result = new QueryScope(scope, select, tables.get(0), grouped.toArray(new Binding[0]), keys, new IdentityHashMap<>(), keys.size(), true,
                session, context);
        this.grouped = true;
    }

    /** DISTINCT: the rows (grouped or not) grouped again by the select list; a * stands for every column it gives. */
    private void distinct() throws Exception {
        List<Owner> keys = new ArrayList<>();
        List<Expression> keyValues = new ArrayList<>();
        List<Binding> grouped = new ArrayList<>();
        for (SqlExpression item : select.getColumns()) {
            List<Expression> values = result.convertItem(item);
            for (Expression value : values) {
                // Only a single-value item that is not * keeps its item as key. The columns a *
                // expands to get null.
                keys.add(values.size() == 1 && !"*".equals(item.getName()) ? item : null);
                keyValues.add(value);
                grouped.add(value.describe(grouped.size(), 0));
            }
        }
        // The pending condition (the WHERE, or the HAVING after grouping) runs below the DISTINCT
        // and is then cleared, so it is not applied twice.
        rows = new AggregateOperator(rows, where == null ? null : result.convert(where), keyValues, new ArrayList<>(), null, null);
        result = new QueryScope(result, select, tables.get(0), grouped.toArray(new Binding[0]), keys, new IdentityHashMap<>(), grouped.size(), true,
                session, context);
        where = null;
        this.grouped = true;
    }

    /**
     * The rows of the table at that position: its scan, or, when a condition given to the scan is
     * an IN list on a key of the view that the server looks up one value at a time (a key of
     * other:possiblePaths, which the metadata marks IsValidInWhere, whose other:filter takes no
     * IN), one request per value of the list.
     */
    private RowIterator source(int table) throws Exception {
        TableRef ref = tables.get(table);
        if (ref.isSubquery()) {
            sources.add(derived.get(table));
            return derived.get(table);
        }
        String script = ScriptRunner.findScript(ref.getName());
        // Temporary tables, and scripts that are not procedures, are always scanned.
        if (ref.isTemporary() || script != null && !ScriptRunner.info(script).isProcedure()) {
            sources.add(scans.get(table));
            return scans.get(table);
        }
        // Only conjuncts already pushed to this table count, including filters from its own ON
        // condition, so an IN list under an OR or across tables is scanned.
        for (Owner conjunct : pushed.get(table)) {
            if (conjunct instanceof Comparison && ((Comparison) conjunct).getOperator() == ComparisonOperator.IN
                    && ((Comparison) conjunct).getLeft() instanceof ColumnReference && ((Comparison) conjunct).getRight() instanceof ValueList
                    && ((ValueList) ((Comparison) conjunct).getRight()).getItems().length > 1) {
                Binding column = new ColumnLookup(columns.get(table)).findBinding(((Comparison) conjunct).getLeft().getName());
                // Without other:filter, the filter is taken as "name:=". The operators after the
                // first ':' are split on commas, e.g. "id:=,IN" lists IN and is scanned.
                String filter = MapUtil.ifEmpty(column.get("other:filter"), column.getName() + ":=");
                if (MapUtil.toBoolean(column.get("IsValidInWhere"), false) && !MapUtil.contains(MapUtil.split(filter.substring(filter.indexOf(':') + 1), true, ",", true), "IN", true)) {
                    sources.add(new KeyLookups(table, (Comparison) conjunct));
                    // This is the lookup just added, since sources is filled in table order.
                    return sources.get(table);
                }
            }
        }
        sources.add(scans.get(table));
        return scans.get(table);
    }

    /**
     * The rows of a view read by one request per value of an IN list on a lookup key: each request
     * selects the columns the query reads with the key equal to one value and the table's other
     * conditions. The requests are made when the first row is asked for, once every column the query
     * reads is known, and run in groups of MaxThreads.
     */
    private final class KeyLookups extends RowIterator {
        private final int table;
        private final Comparison list;
        private RowCursor2 cursor;
        private int[] positions;

        KeyLookups(int table, Comparison list) {
            this.table = table;
            this.list = list;
        }

        @Override
        RowSource next() throws Exception {
            if (cursor == null) {
                open();
            }
            if (!cursor.nextRow()) {
                return null;
            }
            // A row has every column of the table; those not requested stay NULL.
            Value[] row = new Value[columns.get(table).length];
            Arrays.fill(row, ValueHolder2.NULL_VALUE);
            for (int i = 0; i < positions.length; i++) {
                // Request column i fills table column positions[i], typed by the table's column.
                row[positions[i]] = ValueHolder2.of(cursor.getColumnValue(i), columns.get(table)[positions[i]].getDataType());
            }
            return new RowSource(row);
        }

        private void open() throws Exception {
            TableRef ref = tables.get(table);
            // Read only at the first row, after every expression was converted. The slice of the
            // table's columns is renumbered from 0.
            BitSet used = scope.getUsedColumns().get(scope.getOffset(table), scope.getOffset(table + 1));
            // When the query reads none of the table's columns, the key column alone is requested,
            // so each request still gives rows.
            if (used.isEmpty()) {
                used.set(scope.column((ColumnReference) list.getLeft()).getColumnIndex() - scope.getOffset(table));
            }
            // Ascending table column numbers, e.g. columns 0 and 3 used give {0, 3}.
            positions = used.stream().toArray();
            List<SelectStatement> requests = new ArrayList<>();
            for (Owner value : ((ValueList) list.getRight()).getItems()) {
                SelectStatement request = new SelectStatement();
                request.setFrom(ref);
                for (int position : positions) {
                    request.getColumns().add(new ColumnReference(null, columns.get(table)[position].getName()));
                }
                // Each request has the key equal to one value, ANDed with every other conjunct
                // pushed to the table. The IN list itself is skipped by identity.
                request.setWhere(new Comparison(list.getLeft(), ComparisonOperator.EQUAL, value));
                for (Owner conjunct : pushed.get(table)) {
                    request.setWhere(conjunct == list ? request.getWhere() : SqlJunction.and(request.getWhere(), conjunct));
                }
                requests.add(request);
            }
            // MaxThreads defaults to 2.
            cursor = new RowCursor2(requests, session, session, 1, new CallState(context), false, new RowReader(), true,
                    session.getSettings().getInt("MaxThreads", 2));
            cursor.prepareFetch(-1);
        }

        @Override
        void close() throws Exception {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Whether the table is the right side of a LEFT join. */
    private boolean isOuter(int table) {
        // Join t - 1 brings in table t, so table 0 is never outer.
        return table > 0 && select.getJoins().get(table - 1).getType() == JoinType.LEFT;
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
        for (Owner conjunct : SqlJunction.conjuncts(join.getCondition(), new ArrayList<>())) {
            Expression condition = scope.convert(conjunct);
            BitSet used = tablesOf(condition);
            // A conjunct may read this table and earlier ones, but any later table (bits table + 1
            // to 63) is an error. Bit 64, a sub-query, is let through.
            if (used.nextSetBit(table + 1) >= 0 && used.nextSetBit(table + 1) < 64) {
                throw ErrorFactory.create(ErrorCategory.SQL, "The ON condition {0} names a table not joined yet.", String.valueOf(conjunct));
            }
            ResolvableExpression[] key = keyOf(conjunct, condition, table);
            if (key != null) {
                // The table's column is copied and renumbered within its own rows, e.g. offset 5
                // and index 7 give 2.
                ResolvableExpression detail = key[1].copyWithDefaults();
                detail.setColumnIndex(detail.getColumnIndex() - offset);
                keys.addMatch(new KeyReference(detail), new KeyMatch(ComparisonOperator.EQUAL, new KeyReference(key[0])));
                masterKeys.add(key[0]);
                // Key equalities are kept as pairs for the join context, in ON order like
                // masterKeys.
                pairs = SqlJunction.and(pairs, conjunct);
            } else if (used.cardinality() == 1 && used.get(table)) {
                rightFilter = SqlJunction.and(rightFilter, conjunct);
                pushed.get(table).add(conjunct);
            } else if (join.getType() == JoinType.INNER) {
                where = SqlJunction.and(where, conjunct);
            } else {
                throw ErrorFactory.create(ErrorCategory.SQL, "A LEFT JOIN takes equalities between its tables and conditions on its right table only: {0}",
                        String.valueOf(conjunct));
            }
        }
        // source is called only now, after this ON condition's filters were pushed, so a key
        // lookup sees them.
        JoinContext joinContext = new JoinContext(join.getType(), rows, offset, source(table), columns.get(table).length,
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
        // The converted comparison's children are its left and right sides, in that order.
        ResolvableExpression left = (ResolvableExpression) condition.getChildren().get(0);
        ResolvableExpression right = (ResolvableExpression) condition.getChildren().get(1);
        int leftTable = scope.tableOf(left.getColumnIndex());
        int rightTable = scope.tableOf(right.getColumnIndex());
        // a.x = b.y and b.y = a.x give the same pair: {earlier table's column, this table's}.
        if (leftTable < table && rightTable == table) {
            return new ResolvableExpression[] {left, right};
        }
        // Two columns of the same table, or of two earlier tables, make no key.
        return rightTable < table && leftTable == table ? new ResolvableExpression[] {right, left} : null;
    }

    /** The tables whose columns an expression reads; bit 64 when it has a sub-query. */
    private BitSet tablesOf(Expression expression) {
        BitSet used = new BitSet();
        if (expression instanceof ResolvableExpression) {
            ResolvableExpression operand = (ResolvableExpression) expression;
            // Literals, parameters and negative indexes read no table.
            if (!operand.isLiteralOrParameter() && operand.getColumnIndex() >= 0) {
                used.set(scope.tableOf(operand.getColumnIndex()));
            }
        } else if (expression instanceof AliasedExpression) {
            // Bit 64 lies past any table, so a conjunct holding one is kept from every scan.
            used.set(64);
        } else if (expression != null && expression.getChildren() != null) {
            for (Node child : expression.getChildren()) {
                if (child instanceof Expression) {
                    used.or(tablesOf((Expression) child));
                }
            }
        }
        return used;
    }

    /** The scope the select list, the condition and the ORDER BY are converted in. */
    ExpressionFactory getFactory() {
        return result;
    }

    /** The condition the rows of the result are kept by (the WHERE, or the HAVING of grouped rows), null for none. */
    Expression getFilter() throws Exception {
        return where == null ? null : result.convert(where);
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
        // A single plain scan that is not grouped gets the whole statement, with its ORDER BY and
        // LIMIT. Grouping or key lookups prevent this, since then the scan's rows are not the
        // result rows.
        if (tables.size() == 1 && sources.get(0) == scans.get(0) && !grouped) {
            scans.get(0).prepare(select, scope);
            return;
        }
        BitSet used = scope.getUsedColumns();
        for (int t = 0; t < tables.size(); t++) {
            // Derived tables and key lookups have no scan to prepare.
            if (scans.get(t) == null || sources.get(t) != scans.get(t)) {
                continue;
            }
            SelectStatement request = new SelectStatement();
            request.setFrom(tables.get(t));
            // Each scan gets the AND of its pushed conjuncts and only its own used columns.
            request.setWhere(SqlJunction.combine(pushed.get(t), LogicalOperator.And));
            ExpressionFactory factory = new ExpressionFactory(request, tables.get(t), columns.get(t), context);
            // The used bits span every table's columns; this table's slice runs from its offset to
            // the next, renumbered from 0.
            BitSet own = used.get(scope.getOffset(t), scope.getOffset(t + 1));
            factory.getUsedColumns().or(own);
            scans.get(t).prepare(request, factory);
        }
    }
}
