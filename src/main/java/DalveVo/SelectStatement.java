package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT statement: the select list (getColumns: expressions with their aliases, or a column
 * named "*") and whether it is DISTINCT, the FROM table with the joins that follow it (getFrom),
 * the PIVOT clause (getPivot: the call PIVOT(aggregate, pivot column, column names...), null when
 * none), the WHERE condition (getWhere, null when none), the GROUP BY expressions, the HAVING
 * condition (null when none), the ORDER BY items (getOrderBy) and the LIMIT (getLimit, a Constant,
 * null when none).
 */
class SelectStatement extends SqlStatement implements Cloneable {
    private NodeList<SqlExpression> columns = new NodeList<>();
    private boolean distinct;
    private TableRef from;
    private FunctionCall pivot;
    private Owner where;
    private NodeList<Owner> groupBy = new NodeList<>();
    private Owner having;
    private NodeList<OrderByItem> orderBy = new NodeList<>();
    private Constant limit;

    SelectStatement() {
    }

    /** A statement built by code; parent is the statement it is part of, null at the top. */
    SelectStatement(SqlStatement parent) {
    }

    NodeList<SqlExpression> getColumns() {
        return columns;
    }

    void setColumns(NodeList<SqlExpression> columns) {
        this.columns = columns;
    }

    boolean isDistinct() {
        return distinct;
    }

    void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    FunctionCall getPivot() {
        return pivot;
    }

    void setPivot(FunctionCall pivot) {
        this.pivot = pivot;
    }

    NodeList<Owner> getGroupBy() {
        return groupBy;
    }

    Owner getHaving() {
        return having;
    }

    void setHaving(Owner having) {
        this.having = having;
    }

    TableRef getFrom() {
        return from;
    }

    void setFrom(TableRef from) {
        this.from = from;
    }

    Owner getWhere() {
        return where;
    }

    void setWhere(Owner where) {
        this.where = where;
    }

    NodeList<OrderByItem> getOrderBy() {
        return orderBy;
    }

    void setOrderBy(NodeList<OrderByItem> orderBy) {
        this.orderBy = orderBy;
    }

    Constant getLimit() {
        return limit;
    }

    void setLimit(Constant limit) {
        this.limit = limit;
    }

    /** The tables of the FROM list (the joined ones are in getJoins). */
    NodeList<TableRef> getTables() {
        NodeList<TableRef> tables = new NodeList<>();
        // When there is no FROM, this list holds a single null.
        tables.add(from);
        return tables;
    }

    /** The joins of the FROM table, in order. */
    NodeList<JoinClause> getJoins() {
        NodeList<JoinClause> joins = new NodeList<>();
        // Each join's table may itself carry a join, so the chain is walked until a table has
        // none.
        for (TableRef table = from; table != null && table.isJoin(); table = table.getJoin().getTable()) {
            joins.add(table.getJoin());
        }
        return joins;
    }

    /** The table unqualified columns belong to: the FROM table when nothing is joined to it. */
    TableRef getDefaultTable() {
        // Null when there is no FROM or when it has joins, so unqualified columns then need a
        // table found some other way.
        return from != null && !from.isJoin() ? from : null;
    }

    /** The table of the query with that alias, or else that name; null when none. */
    TableRef findTable(String name) {
        // Aliases are all tried before any names, so an alias wins over another table's real name.
        for (TableRef table : TableCollector.collect(this)) {
            if (MapUtil.equalsIgnoreCase(table.getAlias(), name)) {
                return table;
            }
        }
        for (TableRef table : TableCollector.collect(this)) {
            if (MapUtil.equalsIgnoreCase(table.getName(), name)) {
                return table;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return "SELECT";
    }

    @Override
    public List<Node> getChildren() {
        // The absent parts (from, pivot, where, having) are added as null entries. The order is
        // columns, FROM, PIVOT, WHERE, GROUP BY, HAVING, ORDER BY.
        List<Node> children = new ArrayList<>(columns);
        children.add(from);
        children.add(pivot);
        children.add(where);
        children.addAll(groupBy);
        children.add(having);
        children.addAll(orderBy);
        return children;
    }

    /** A copy with lists of its own; the nodes in them are shared. */
    @Override
    public SelectStatement clone() {
        try {
            // super.clone copies the fields as they are. The three lists get new copies so that
            // edits to the copy's lists leave this statement alone.
            SelectStatement copy = (SelectStatement) super.clone();
            copy.columns = new NodeList<>();
            copy.columns.addAll(columns);
            copy.groupBy = new NodeList<>();
            copy.groupBy.addAll(groupBy);
            copy.orderBy = new NodeList<>();
            copy.orderBy.addAll(orderBy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        // Every slot holding child takes the replacement, including each list entry.
        columns.replaceAll(c -> swap(c, child, replacement));
        from = swap(from, child, replacement);
        pivot = swap(pivot, child, replacement);
        where = swap(where, child, replacement);
        groupBy.replaceAll(g -> swap(g, child, replacement));
        having = swap(having, child, replacement);
        orderBy.replaceAll(o -> swap(o, child, replacement));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(distinct ? "SELECT DISTINCT " : "SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            SqlExpression c = columns.get(i);
            // Only aliases are quoted, and the expression prints as its own toString.
            sb.append(i > 0 ? ", " : "").append(c).append(c.getAlias() != null ? " AS " + quote(c.getAlias()) : "");
        }
        if (from != null) {
            sb.append(" FROM ").append(from);
        }
        if (pivot != null) {
            // Argument 0 is the aggregate and argument 1 is the pivot column. The arguments from 2
            // on are printed as quoted names.
            sb.append(" PIVOT (").append(pivot.getArguments().get(0)).append(" FOR ").append(pivot.getArguments().get(1)).append(" IN (");
            for (int i = 2; i < pivot.getArguments().size(); i++) {
                sb.append(i > 2 ? ", " : "").append(quote(pivot.getArguments().get(i).getName()));
            }
            sb.append("))");
        }
        if (where != null) {
            sb.append(" WHERE ").append(where);
        }
        for (int i = 0; i < groupBy.size(); i++) {
            // The first item brings the keyword, and the later ones a comma.
            sb.append(i > 0 ? ", " : " GROUP BY ").append(groupBy.get(i));
        }
        if (having != null) {
            sb.append(" HAVING ").append(having);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sb.append(i > 0 ? ", " : " ORDER BY ").append(orderBy.get(i));
        }
        return limit != null ? sb.append(" LIMIT ").append(limit).toString() : sb.toString();
    }
}
