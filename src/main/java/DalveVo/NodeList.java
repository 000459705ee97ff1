package DalveVo;

import java.util.ArrayList;

/**
 * An ordered list of syntax nodes: function arguments, select items, ORDER BY items.
 */
class NodeList<T> extends ArrayList<T> {
    /**
     * A fixed id keeps serialized lists readable after recompiling.
     */
    private static final long serialVersionUID = 1L;

    NodeList() {
    }

    NodeList(int capacity) {
        super(capacity);
    }
}
