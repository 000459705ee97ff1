package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * DELETE FROM table [WHERE condition], built by code for the metadata cache's table.
 */
class DeleteStatement extends SqlStatement {
    private TableRef table;
    private Owner where;

    /** parent is the statement this one is part of, null at the top. */
    DeleteStatement(SqlStatement parent) {
    }

    TableRef getTable() {
        return table;
    }

    void setTable(TableRef table) {
        this.table = table;
    }

    Owner getWhere() {
        return where;
    }

    void setWhere(Owner where) {
        this.where = where;
    }

    @Override
    public String getName() {
        return "DELETE";
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        children.add(where);
        return children;
    }

    /**
     * The WHERE condition is the only child, so it is the only reference a replacement can update;
     * the table is not walked.
     */
    @Override
    public void onReplaced(Node child, Node replacement) {
        where = swap(where, child, replacement);
    }

    @Override
    public String toString() {
        // The WHERE clause is written only when a condition is set.
        return "DELETE FROM " + table + (where != null ? " WHERE " + where : "");
    }
}
