package DalveVo;

import java.util.List;

/**
 * The values a sub-query gave: the first column of each of its rows, in order.
 */
class SubQueryValues implements ValueNode {
    private final List<Value> values;

    SubQueryValues(List<Value> values) {
        this.values = values;
    }

    List<Value> getValues() {
        return values;
    }

    @Override
    public int getSize() {
        return values.size();
    }

    /** Orders value by value, then by the count of values. */
    @Override
    public int compareWith(ValueNode other, ResolveContext context) {
        if (!(other instanceof SubQueryValues)) {
            // Against any other kind of node, this one sorts first.
            return -1;
        }
        List<Value> others = ((SubQueryValues) other).values;
        for (int i = 0; i < Math.min(values.size(), others.size()); i++) {
            int c = values.get(i).compareValue(others.get(i), context);
            if (c != 0) {
                return c;
            }
        }
        // If one list starts the other, the shorter sorts first: (1, 2) before (1, 2, 3).
        return Integer.compare(values.size(), others.size());
    }
}
