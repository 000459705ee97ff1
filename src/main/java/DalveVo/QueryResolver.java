package DalveVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves the names of a query against the catalog: reads the columns of each table it names that
 * the catalog does not know yet, and checks that each column it names (outside its sub-queries) is
 * a column of one of its tables, of the table of that alias or name when qualified.
 */
class QueryResolver {
    private final SqlStatement statement;
    private final QuerySession connection;
    private final Map<String, Binding[]> results = new HashMap<>();
    private int missingTables;
    private int missingColumns;

    /** @param options the context the query is resolved with; the catalog keeps the columns found in it */
    QueryResolver(SqlStatement statement, QuerySession connection, ResolveContext options, ResolutionState state) {
        this.statement = statement;
        this.connection = connection;
    }

    /** @param strict whether a name that does not resolve is an error; else it is counted */
    void resolve(CatalogManager catalog, boolean strict) throws Exception {
        SelectStatement query = statement.getQueryBlock();
        // A statement without a query block has nothing to resolve.
        if (query == null) {
            return;
        }
        List<TableRef> tables = TableCollector.collect(query);
        Map<TableRef, Binding[]> columns = new HashMap<>();
        for (TableRef table : tables) {
            String key = CatalogManager.keyOf(table);
            // A sub-query has no known columns, so any column qualified by it passes the check.
            Binding[] found = table.isSubquery() ? new Binding[0] : catalog.getColumns(table);
            // Temporary tables come only from the catalog; the provider is never asked for them.
            if (found == null && !table.isTemporary()) {
                found = connection.getMetadataProvider().getColumns(table.getSchema(), table.getCatalog(), table.getName());
                if (found != null) {
                    // Results hold only the columns read from the provider, not those the catalog
                    // already had.
                    results.put(key, found);
                }
            }
            if (found == null) {
                missingTables++;
                missing(strict, "The table '{0}' does not exist.", table.getName());
            }
            // A missing table stays mapped to null, and the column check skips it.
            columns.put(table, found);
        }
        check(query, tables, columns, strict);
    }

    private static void missing(boolean strict, String message, String name) throws MetadataException {
        if (strict) {
            throw ErrorFactory.create(ErrorCategory.SQL, message, name);
        }
    }

    /** Counts the column references under a node that name no column of the tables. */
    private void check(Node node, List<TableRef> tables, Map<TableRef, Binding[]> columns, boolean strict) throws MetadataException {
        if (node instanceof SubQueryExpression) {
            // Sub-query bodies are not checked against the outer tables.
            return;
        }
        // "*" names no column and is never counted.
        if (node instanceof ColumnReference && !"*".equals(node.getName())) {
            String qualifier = ((ColumnReference) node).getQualifier();
            boolean found = false;
            for (TableRef table : tables) {
                // An unqualified column may come from any of the tables.
                boolean named = qualifier == null || table.isNamedBy(qualifier);
                Binding[] known = columns.get(table);
                found |= named && known != null && (table.isSubquery() || new ColumnLookup(known).findBinding(node.getName()) != null);
            }
            if (!found) {
                // Each reference counts, so a missing column named twice counts twice.
                missingColumns++;
                missing(strict, "The column '{0}' does not exist in the tables of the query.", node.getName());
            }
        }
        if (node != null && node.getChildren() != null) {
            for (Node child : node.getChildren()) {
                check(child, tables, columns, strict);
            }
        }
    }

    /** The columns read from the catalog, by the key of their table. */
    Map<String, Binding[]> getResults() {
        return results;
    }

    /** @param strict whether a table not found counts even when no column of it is named */
    boolean isComplete(boolean strict) {
        // Missing columns always make the query incomplete; missing tables do only when strict.
        return missingColumns == 0 && (!strict || missingTables == 0);
    }
}
