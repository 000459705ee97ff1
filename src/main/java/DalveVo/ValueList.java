package DalveVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parenthesised list of values on the right of IN.
 */
class ValueList extends SqlExpression {
    private final Owner[] items;

    ValueList(Owner[] items) {
        this.items = items;
    }

    Owner[] getItems() {
        return items;
    }

    @Override
    public String getName() {
        return toString();
    }

    @Override
    public List<Node> getChildren() {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        for (int i = 0; i < items.length; i++) {
            items[i] = swap(items[i], child, replacement);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < items.length; i++) {
            sb.append(i > 0 ? ", " : "").append(items[i]);
        }
        return sb.append(')').toString();
    }
}
