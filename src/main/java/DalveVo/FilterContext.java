package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A walk of an ExpressionFilter over a statement: the statement and the nodes accepted so far.
 */
class FilterContext {
    private final SqlStatement statement;
    private final List<Node> accepted = new ArrayList<>();

    FilterContext(SqlStatement statement) {
        this.statement = statement;
    }

    SqlStatement getStatement() {
        return statement;
    }

    List<Node> getAccepted() {
        return accepted;
    }
}
