package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub-query used as a value: (SELECT ...) giving one value, the list on the right of IN, or
 * EXISTS (SELECT ...).
 */
class SubQueryExpression extends SqlExpression {
    private final SelectStatement query;
    private final boolean exists;
    /**
     * Null until the enclosing query was planned.
     */
    private List<ColumnReference> outer;

    SubQueryExpression(SelectStatement query, boolean exists) {
        this.query = query;
        this.exists = exists;
    }

    SelectStatement getQuery() {
        return query;
    }

    /** Whether it stands for EXISTS (SELECT ...). */
    boolean isExists() {
        return exists;
    }

    /**
     * The columns of the enclosing queries the sub-query reads, each replaced in it by the parameter
     * @outer:1, @outer:2, ... in order; null until the enclosing query was planned.
     */
    List<ColumnReference> getOuterReferences() {
        return outer;
    }

    void setOuterReferences(List<ColumnReference> outer) {
        this.outer = outer;
    }

    @Override
    public String getName() {
        return exists ? "EXISTS" : "SUBQUERY";
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        // Only the query is a child; the outer references are not visited when the tree is walked.
        children.add(query);
        return children;
    }

    @Override
    public String toString() {
        // EXISTS (query), or the query alone in parentheses.
        return (exists ? "EXISTS (" : "(") + query + ")";
    }
}
