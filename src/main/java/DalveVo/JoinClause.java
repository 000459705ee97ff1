/*
 * Holds one join of a parsed query as a node: the join kind, the joined table and the ON
 * condition, with the table and then the condition as its children.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A join: its kind, the table joined (getTable) and the ON condition.
 */
class JoinClause extends Owner {
    private final JoinType type;
    private final TableRef table;
    private Owner condition;

    JoinClause(JoinType type, TableRef table, Owner condition) {
        this.type = type;
        this.table = table;
        this.condition = condition;
    }

    JoinType getType() {
        return type;
    }

    TableRef getTable() {
        return table;
    }

    Owner getCondition() {
        return condition;
    }

    @Override
    public String getName() {
        // Gives INNER JOIN or LEFT JOIN.
        return type.name() + " JOIN";
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        children.add(table);
        children.add(condition);
        return children;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        // Only the condition is passed to swap; the table is final and stays as constructed.
        condition = swap(condition, child, replacement);
    }

    @Override
    public String toString() {
        return type.name() + " JOIN " + table + " ON " + condition;
    }
}
