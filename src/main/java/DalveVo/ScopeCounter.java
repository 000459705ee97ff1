package DalveVo;

import java.util.ArrayDeque;

/**
 * A stack of counts: how many scopes each push opened.
 */
class ScopeCounter {
    private final ArrayDeque<Integer> counts;

    ScopeCounter(int initialCapacity) {
        counts = new ArrayDeque<>(initialCapacity);
    }

    void record(int count) {
        counts.push(count);
    }

    int consume() {
        return counts.pop();
    }

    boolean isEmpty() {
        return counts.isEmpty();
    }
}
