package DalveVo;

import java.util.Map;

/**
 * What resolving a query against the catalog found: the columns of its tables, which the catalog
 * keeps.
 */
class ResolutionState {
    /** Gives what a resolver found to the catalog, which then covers those tables. */
    void update(CatalogManager catalog, Map<String, Binding[]> results) {
        results.forEach(catalog::addColumns);
    }
}
