package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the table that rows are inserted into, from its column definitions, when it does not
 * exist yet.
 */
class InsertQuery extends SqlStatement {
    private TableRef table;
    private NodeList<QueryParameter> parameters = new NodeList<>();

    /** parent is the statement this one is part of, null at the top. */
    InsertQuery(SqlStatement parent) {
    }

    void setTable(TableRef table) {
        this.table = table;
    }

    /** The column definitions; the list is kept, so columns added later are part of it. */
    void setParameters(NodeList<QueryParameter> parameters) {
        this.parameters = parameters;
    }

    @Override
    public String getName() {
        return "CREATE";
    }

    @Override
    public List<Node> getChildren() {
        // No children, so a walk of the tree never reaches the table or the column definitions.
        return new ArrayList<>();
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
    }

    @Override
    public String toString() {
        // The table is written through its toString, column names through quote, and types as they
        // stand.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < parameters.size(); i++) {
            QueryParameter p = parameters.get(i);
            sb.append(i > 0 ? ", " : "").append(quote(p.name)).append(' ').append(p.type);
            // Only VARCHAR takes a length, read from the parameter's value: type VARCHAR with
            // value 50 gives VARCHAR(50).
            if (p.value != null && p.type.equalsIgnoreCase("VARCHAR")) {
                sb.append('(').append(p.value).append(')');
            }
        }
        return sb.append(')').toString();
    }
}
