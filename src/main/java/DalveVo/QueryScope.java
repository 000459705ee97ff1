package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of one SELECT side by side in the rows it reads (a join's combined row: the columns
 * of the first table, then those of the next, ...): turns the query's syntax into evaluable nodes
 * over those rows. A qualified column is looked up in the table of that alias (or name); an
 * unqualified one in the one table that has it. A sub-query becomes a sub-query node; the columns
 * of this query it names with their table's alias (or name) make it a correlated one.
 */
class QueryScope extends ExpressionFactory {
    private final Owner owner;
    private final QuerySession session;
    private final ResolveContext context;
    private final List<TableRef> tables;
    private final List<Binding[]> columns;
    private final int[] offsets;

    /**
     * @param tables the tables in the order of their columns in the row
     * @param columns the columns of each table
     */
    QueryScope(Owner owner, List<TableRef> tables, List<Binding[]> columns, QuerySession session, ResolveContext context) {
        super(owner, tables.size() == 1 ? tables.get(0) : null, concat(columns), context);
        this.owner = owner;
        this.session = session;
        this.context = context;
        this.tables = tables;
        this.columns = columns;
        this.offsets = new int[tables.size() + 1];
        for (int i = 0; i < tables.size(); i++) {
            offsets[i + 1] = offsets[i] + columns.get(i).length;
        }
    }

    private static Binding[] concat(List<Binding[]> columns) {
        List<Binding> all = new ArrayList<>();
        for (Binding[] table : columns) {
            all.addAll(List.of(table));
        }
        return all.toArray(new Binding[0]);
    }

    /** Where the columns of the table at that position start in the row. */
    int getOffset(int table) {
        return offsets[table];
    }

    /** The position of the table a column of the row belongs to. */
    int tableOf(int column) {
        int table = 0;
        while (column >= offsets[table + 1]) {
            table++;
        }
        return table;
    }

    @Override
    Expression build(Owner node) throws Exception {
        if (node instanceof SubQueryExpression) {
            SubQueryExpression sub = (SubQueryExpression) node;
            AliasedExpression query = subQuery(sub, sub.isExists());
            return sub.isExists() ? new SubQueryCondition(sub, null, null, query) : query;
        }
        if (node instanceof Comparison && ((Comparison) node).getRight() instanceof SubQueryExpression
                && (((Comparison) node).getOperator() == ComparisonOperator.IN || ((Comparison) node).getOperator() == ComparisonOperator.NOT_IN)) {
            Comparison comparison = (Comparison) node;
            Expression left = build(comparison.getLeft());
            SubQueryCondition condition = new SubQueryCondition(comparison, left, comparison.getOperator(),
                    subQuery((SubQueryExpression) comparison.getRight(), false));
            adopt(left, condition);
            return condition;
        }
        return super.build(node);
    }

    /**
     * The node of a sub-query. The first time, the columns of this query's tables it names (with a
     * table alias or name that none of its own tables has) are replaced in it by parameters.
     */
    private AliasedExpression subQuery(SubQueryExpression sub, boolean anyColumns) throws Exception {
        SelectStatement query = sub.getQuery();
        if (sub.getOuterReferences() == null) {
            List<ColumnReference> outer = new ArrayList<>();
            collectOuter(query, TableCollector.collect(query), outer);
            for (int i = 0; i < outer.size(); i++) {
                new NodeReplacer(outer.get(i), new ParameterRef("@outer:" + (i + 1), -1)).visit(query);
            }
            sub.setOuterReferences(outer);
        }
        ConnectionHandle2 command = new ConnectionHandle2(query);
        if (sub.getOuterReferences().isEmpty()) {
            return new ScalarSubQuery(command, sub.getLabel(), anyColumns, session, context);
        }
        List<String> names = new ArrayList<>();
        List<Expression> values = new ArrayList<>();
        for (ColumnReference reference : sub.getOuterReferences()) {
            names.add("@outer:" + (names.size() + 1));
            values.add(convert(reference));
        }
        return new CorrelatedSubQuery(command, sub.getLabel(), anyColumns, names, values, session, context);
    }

    /** The qualified columns under a node whose qualifier names a table of this query and none of the sub-query's. */
    private void collectOuter(Node node, List<TableRef> inner, List<ColumnReference> outer) {
        if (node instanceof ColumnReference && ((ColumnReference) node).getTable() != null) {
            String qualifier = ((ColumnReference) node).getTable().getName();
            boolean own = false;
            for (TableRef table : inner) {
                own |= isNamed(table, qualifier);
            }
            for (TableRef table : tables) {
                if (!own && isNamed(table, qualifier) && !outer.contains(node)) {
                    outer.add((ColumnReference) node);
                }
            }
        }
        if (node != null && node.getChildren() != null) {
            for (Node child : node.getChildren()) {
                collectOuter(child, inner, outer);
            }
        }
    }

    private boolean isNamed(TableRef table, String qualifier) {
        return MapUtil.equalsIgnoreCase(qualifier, table.getAlias())
                || !table.hasAlias() && MapUtil.equalsIgnoreCase(qualifier, table.getName());
    }

    @Override
    FactoryNode column(ColumnReference reference) throws Exception {
        if ("*".equals(reference.getName())) {
            return super.column(reference);
        }
        String qualifier = reference.getTable() == null ? null : reference.getTable().getName();
        FactoryNode found = null;
        boolean named = false;
        for (int t = 0; t < tables.size(); t++) {
            if (qualifier != null && !isNamed(tables.get(t), qualifier)) {
                continue;
            }
            named = true;
            Binding[] table = columns.get(t);
            for (int i = 0; i < table.length; i++) {
                if (MapUtil.equalsIgnoreCase(table[i].getName(), reference.getName())) {
                    if (found != null) {
                        throw ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' is in more than one table of the query; name its table.", reference.getName());
                    }
                    String label = reference.getAlias() != null ? reference.getAlias() : table[i].getName();
                    found = new FactoryNode(owner, null, table[i].getName(), tables.get(t), label, null);
                    found.bind(offsets[t] + i, table[i]);
                    getUsedColumns().set(offsets[t] + i);
                    break;
                }
            }
        }
        if (!named) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The table or alias '{0}' is not in the query.", qualifier);
        }
        if (found == null && qualifier == null && tables.size() > 1) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' does not exist in the tables of the query.", reference.getName());
        }
        if (found == null) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' does not exist in the table '{1}'.", reference.getName(),
                    qualifier != null ? qualifier : tables.get(0).getName());
        }
        return found;
    }

    @Override
    List<FactoryNode> expandStar(ColumnReference star) throws Exception {
        String qualifier = star.getTable() == null ? null : star.getTable().getName();
        List<FactoryNode> nodes = new ArrayList<>();
        boolean named = false;
        for (int t = 0; t < tables.size(); t++) {
            if (qualifier != null && !isNamed(tables.get(t), qualifier)) {
                continue;
            }
            named = true;
            Binding[] table = columns.get(t);
            for (int i = 0; i < table.length; i++) {
                if (!table[i].isHidden()) {
                    FactoryNode node = new FactoryNode(owner, null, "*", tables.get(t), null, null);
                    node.bind(offsets[t] + i, table[i]);
                    getUsedColumns().set(offsets[t] + i);
                    nodes.add(node);
                }
            }
        }
        if (!named) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The table or alias '{0}' is not in the query.", qualifier);
        }
        return nodes;
    }
}
