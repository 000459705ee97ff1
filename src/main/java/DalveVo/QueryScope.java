package DalveVo;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The tables of one SELECT side by side in the rows it reads: turns the query's syntax into
 * evaluable nodes over those rows as ExpressionFactory does. A sub-query becomes a sub-query node;
 * the columns of this query it names with their table's alias (or name) make it a correlated one.
 * <p>
 * The scope of grouped rows has one table of their columns: the keys, then the aggregates or the
 * pivot's columns. An expression that is a key (the same column of the source, or the same text)
 * or an aggregate call of the query reads its column; a pivot column is read by its name; any
 * other column of the source is an error.
 */
class QueryScope extends ExpressionFactory {
    private final QuerySession session;
    /** The scope of the rows that were grouped; null for a scope of tables. */
    private final QueryScope source;
    private final List<Owner> keys;
    private final IdentityHashMap<Owner, Integer> aggregates;
    private final int named;
    private final boolean starKeys;

    /**
     * @param tables the tables in the order of their columns in the row
     * @param columns the columns of each table
     */
    QueryScope(Owner owner, List<TableRef> tables, List<Binding[]> columns, QuerySession session, ResolveContext context) {
        super(owner, context, tables, columns);
        this.session = session;
        this.source = null;
        this.keys = null;
        this.aggregates = null;
        this.named = 0;
        this.starKeys = false;
    }

    /**
     * The scope of grouped rows.
     *
     * @param source the scope of the rows that were grouped
     * @param table the table the grouped columns are shown as read from
     * @param grouped the columns of the grouped rows
     * @param keys the syntax of each key (null for a key of a * of the select list)
     * @param aggregates the position of each aggregate call of the query among the columns
     * @param named where the columns read by name (the pivot's) start
     * @param starKeys whether a * of the select list stands for the keys and the named columns
     */
    QueryScope(QueryScope source, Owner owner, TableRef table, Binding[] grouped, List<Owner> keys,
            IdentityHashMap<Owner, Integer> aggregates, int named, boolean starKeys, QuerySession session, ResolveContext context) {
        super(owner, table, grouped, context);
        this.session = session;
        this.source = source;
        this.keys = keys;
        this.aggregates = aggregates;
        this.named = named;
        this.starKeys = starKeys;
    }

    /** The node of a column of the grouped rows, shown under the label of the node it stands for. */
    private FactoryNode grouped(int column, Owner node) {
        Binding binding = columns.get(0)[column];
        // An expression keeps its own label, so a key or aggregate is shown as written in the
        // query; otherwise the binding's label is used.
        return bound(0, column, binding.getName(), node instanceof SqlExpression ? ((SqlExpression) node).getLabel() : binding.getColumnLabel());
    }

    /** Whether a node of the query stands for a key: the same column of the source, or the same text. */
    private boolean isKey(Owner node, Owner key) throws Exception {
        if (node == key) {
            return true;
        }
        if (node instanceof ColumnReference && key instanceof ColumnReference) {
            // Two references to the same source column match even when their qualifiers differ.
            return source.column((ColumnReference) node).getColumnIndex() == source.column((ColumnReference) key).getColumnIndex();
        }
        // The text comparison ignores case, so sum(x) and SUM(X) are the same key. A null key
        // (from a *) matches only by identity.
        return node instanceof SqlExpression && key != null && String.valueOf(node).equalsIgnoreCase(String.valueOf(key));
    }

    /** Whether a column reference names a column read by name (a pivot's). */
    private boolean isNamed(ColumnReference reference) {
        // The named columns run from index named to the end of the row.
        for (int i = named; i < columns.get(0).length; i++) {
            if (MapUtil.equalsIgnoreCase(columns.get(0)[i].getName(), reference.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    Expression build(Owner node) throws Exception {
        // Aggregate calls are found by identity, so only the very node of the query matches, not
        // an equal copy.
        if (source != null && aggregates.containsKey(node)) {
            return grouped(aggregates.get(node), node);
        }
        // A pivot column skips the key search and the error below; super.build reads it by its
        // name.
        if (source != null && !(node instanceof ColumnReference && isNamed((ColumnReference) node))) {
            for (int i = 0; i < keys.size(); i++) {
                if (isKey(node, keys.get(i))) {
                    return grouped(i, node);
                }
            }
            // A * is left to expandStar, which decides whether grouped rows may be starred.
            if (node instanceof ColumnReference && !"*".equals(node.getName())) {
                throw ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' is neither grouped nor in an aggregate.", node.getName());
            }
        }
        if (node instanceof SubQueryExpression) {
            SubQueryExpression sub = (SubQueryExpression) node;
            // For EXISTS the sub-query may return any columns.
            AliasedExpression query = subQuery(sub, sub.isExists());
            return sub.isExists() ? new SubQueryCondition(sub, null, null, query) : query;
        }
        if (node instanceof Comparison && ((Comparison) node).getRight() instanceof SubQueryExpression
                && (((Comparison) node).getOperator() == ComparisonOperator.IN || ((Comparison) node).getOperator() == ComparisonOperator.NOT_IN)) {
            Comparison comparison = (Comparison) node;
            // The left side is built in this scope, so in grouped rows it too must be a key or an
            // aggregate.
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
        // Outer references are collected once and stored on the node. Later builds reuse them
        // because the query already holds the parameters in their place.
        if (sub.getOuterReferences() == null) {
            List<ColumnReference> outer = new ArrayList<>();
            collectOuter(query, TableCollector.collect(query), outer);
            for (int i = 0; i < outer.size(); i++) {
                // Parameters are numbered from 1 in the order found (@outer:1, @outer:2, ...). The
                // loop below rebuilds the same names to pair them with values.
                new NodeReplacer(outer.get(i), new ParameterRef("@outer:" + (i + 1), -1)).visit(query);
            }
            sub.setOuterReferences(outer);
        }
        ConnectionHandle2 command = new ConnectionHandle2(query);
        // With no outer columns the sub-query does not depend on the current row.
        if (sub.getOuterReferences().isEmpty()) {
            return new ScalarSubQuery(command, sub.getLabel(), anyColumns, session, context);
        }
        List<String> names = new ArrayList<>();
        List<Expression> values = new ArrayList<>();
        for (ColumnReference reference : sub.getOuterReferences()) {
            names.add("@outer:" + (names.size() + 1));
            // Each value is the outer column built in this scope, so it follows the current row.
            values.add(convert(reference));
        }
        return new CorrelatedSubQuery(command, sub.getLabel(), anyColumns, names, values, session, context);
    }

    /** The qualified columns under a node whose qualifier names a table of this query and none of the sub-query's. */
    private void collectOuter(Node node, List<TableRef> inner, List<ColumnReference> outer) {
        if (node instanceof ColumnReference && ((ColumnReference) node).getTable() != null) {
            String qualifier = ((ColumnReference) node).getQualifier();
            boolean own = false;
            for (TableRef table : inner) {
                // A qualifier that one of the sub-query's own tables answers to hides this query's
                // table of that name.
                own |= table.isNamedBy(qualifier);
            }
            for (TableRef table : tables) {
                // The contains test keeps a column from being added twice when more than one table
                // of this query answers to the qualifier.
                if (!own && table.isNamedBy(qualifier) && !outer.contains(node)) {
                    outer.add((ColumnReference) node);
                }
            }
        }
        // Children are walked even under a matched column. Null nodes are skipped.
        if (node != null && node.getChildren() != null) {
            for (Node child : node.getChildren()) {
                collectOuter(child, inner, outer);
            }
        }
    }

    @Override
    List<FactoryNode> expandStar(ColumnReference star) throws Exception {
        if (source != null) {
            if (!starKeys) {
                throw ErrorFactory.create(ErrorCategory.SQL, "* stands for no column of grouped rows; name the grouped columns.");
            }
            List<FactoryNode> nodes = new ArrayList<>();
            for (int i = 0; i < columns.get(0).length; i++) {
                // Only the keys and the named columns are listed; the aggregate columns between
                // them are not. For example, 2 keys, named 5 and 7 columns give columns 0, 1, 5
                // and 6.
                if (i < keys.size() || i >= named) {
                    nodes.add(grouped(i, null));
                }
            }
            return nodes;
        }
        return super.expandStar(star);
    }
}
