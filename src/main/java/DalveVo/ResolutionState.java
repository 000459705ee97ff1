package DalveVo;

import java.util.HashMap;
import java.util.Map;

/**
 * What resolving a query against the catalog found so far: the columns of its tables, by key.
 */
class ResolutionState {
    private final QueryContext query;
    private final Map<String, Binding[]> tables = new HashMap<>();

    ResolutionState(QueryContext query) {
        this.query = query;
    }

    QueryContext getQuery() {
        return query;
    }

    /** The columns found of a table; null when none were. */
    Binding[] getColumns(String key) {
        return tables.get(key);
    }

    /** Keeps what a resolver found and gives it to the catalog, which then covers those tables. */
    void update(CatalogManager catalog, Map<String, Binding[]> results) {
        for (Map.Entry<String, Binding[]> found : results.entrySet()) {
            tables.put(found.getKey(), found.getValue());
            catalog.addColumns(found.getKey(), found.getValue());
        }
    }
}
