package DalveVo;

import java.util.List;

/**
 * Combines the items of a request into one.
 */
class ItemCombiner {

    ItemCombiner(SessionContext session) {
    }

    /**
     * Mode 0 concatenates the items: each attribute of the result holds the values the items give
     * it, in item order.
     */
    ResultItem combine(List<ResultItem> items, int mode) {
        if (mode != 0) {
            throw new IllegalArgumentException("Unknown combine mode " + mode + ".");
        }
        // Items {x:[1]} and {x:[2], y:[3]} combine to {x:[1,2], y:[3]}. An empty list gives an
        // item with no attributes.
        ConnectionInfo combined = new ConnectionInfo();
        for (ResultItem item : items) {
            ConnectionInfo source = item.getSource();
            for (String name : source.getNames()) {
                for (int i = 0; i < source.getCount(name); i++) {
                    combined.addValue(name, source.getValue(name, i));
                }
            }
        }
        return new ResultItem(combined);
    }
}
