package DalveVo;

import java.util.LinkedHashMap;

/**
 * The key columns of a join's right table with the conditions that tie each one to the left side,
 * and the context the conditions are evaluated in.
 */
class KeyMatchMap extends LinkedHashMap<KeyReference, MatchGroupList> {
    private static final long serialVersionUID = 1L;
    private final ResolveContext scope;

    KeyMatchMap(ResolveContext scope) {
        this.scope = scope;
    }

    ResolveContext getScope() {
        return scope;
    }

    /** Adds a condition on a key column to its first group. */
    void addMatch(KeyReference key, KeyMatch match) {
        // Columns keep the order of their first condition. Every condition goes into group 0, and
        // the first call for a column creates that group.
        MatchGroupList groups = computeIfAbsent(key, k -> new MatchGroupList());
        if (groups.isEmpty()) {
            groups.add(new MatchGroup());
        }
        groups.get(0).add(match);
    }
}
