package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT statement: the select list (getColumns: expressions with their aliases, or a column
 * named "*"), the FROM table with the joins that follow it (getFrom), the WHERE condition
 * (getWhere, null when none), the ORDER BY items (getOrderBy) and the LIMIT (getLimit, a Constant,
 * null when none).
 */
class SelectStatement extends SqlStatement {
    private NodeList<SqlExpression> columns = new NodeList<>();
    private TableRef from;
    private Owner where;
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
        tables.add(from);
        return tables;
    }

    /** The joins of the FROM table, in order. */
    NodeList<JoinClause> getJoins() {
        NodeList<JoinClause> joins = new NodeList<>();
        for (TableRef table = from; table != null && table.isJoin(); table = table.getJoin().getTable()) {
            joins.add(table.getJoin());
        }
        return joins;
    }

    /** The table unqualified columns belong to: the FROM table when nothing is joined to it. */
    TableRef getDefaultTable() {
        return from != null && !from.isJoin() ? from : null;
    }

    /** The table of the query with that alias, or else that name; null when none. */
    TableRef findTable(String name) {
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
        List<Node> children = new ArrayList<>(columns);
        children.add(from);
        children.add(where);
        children.addAll(orderBy);
        return children;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        columns.replaceAll(c -> swap(c, child, replacement));
        where = swap(where, child, replacement);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            SqlExpression c = columns.get(i);
            sb.append(i > 0 ? ", " : "").append(c).append(c.getAlias() != null ? " AS " + quote(c.getAlias()) : "");
        }
        if (from != null) {
            sb.append(" FROM ").append(from);
        }
        if (where != null) {
            sb.append(" WHERE ").append(where);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sb.append(i > 0 ? ", " : " ORDER BY ").append(orderBy.get(i));
        }
        return limit != null ? sb.append(" LIMIT ").append(limit).toString() : sb.toString();
    }
}
