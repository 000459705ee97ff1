package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * An ORDER BY item: the expression sorted on (getExpression) and its direction (getDirection).
 */
class OrderByItem extends Owner {
    private Owner expression;
    private final SortDirection direction;
    private final boolean explicit;
    private final boolean nullsFirst;

    /**
     * @param explicit whether the direction was written (ASC or DESC)
     * @param nullsFirst whether NULL sorts before every value whatever the direction; otherwise
     *        NULL is the lowest value
     */
    OrderByItem(Owner expression, SortDirection direction, boolean explicit, boolean nullsFirst) {
        this.expression = expression;
        this.direction = direction;
        this.explicit = explicit;
        this.nullsFirst = nullsFirst;
    }

    Owner getExpression() {
        return expression;
    }

    SortDirection getDirection() {
        return direction;
    }

    boolean isNullsFirst() {
        return nullsFirst;
    }

    @Override
    public String getName() {
        return expression.toString();
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        children.add(expression);
        return children;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        expression = swap(expression, child, replacement);
    }

    @Override
    public String toString() {
        return expression + (explicit || direction == SortDirection.Desc ? " " + direction.name().toUpperCase() : "");
    }
}
