package DalveVo;

/**
 * What the catalog knows of the tables a statement names: the columns of each, kept for the
 * statement (ResolveContext.getTables) once they were read.
 */
class CatalogManager {
    /** How much of a statement's tables the catalog covers. */
    enum Coverage {
        /** A table it names is in no catalog. */
        None,
        /** Every table is in the catalog; the columns of some are still to be read. */
        Partial,
        /** The columns of every table are known. */
        Full
    }

    private final QuerySession session;
    private final ResolveContext context;
    private final SqlStatement statement;

    CatalogManager(QuerySession session, ResolveContext context, SqlStatement statement) {
        this.session = session;
        this.context = context;
        this.statement = statement;
    }

    /** The key the columns of a table are kept under. */
    static String keyOf(TableRef table) {
        // Lower-cased so a lookup ignores case: Main, dbo and Orders give "main.dbo.orders". A
        // null part becomes the text "null".
        return (table.getCatalog() + "." + table.getSchema() + "." + table.getName()).toLowerCase();
    }

    /** The columns known of a named table; null when they are still to be read. */
    Binding[] getColumns(TableRef table) {
        // Temporary tables live in the session under their bare name, not in the statement's map.
        if (table.isTemporary()) {
            TempTable temporary = session.getTemporaryTable(table.getName());
            return temporary == null ? null : temporary.getColumns();
        }
        return context.getTables().get(keyOf(table));
    }

    /**
     * Build key with keyOf so getColumns finds it; a second put under the same key replaces the
     * columns.
     */
    void addColumns(String key, Binding[] columns) {
        context.getTables().put(key, columns);
    }

    /**
     * Full unless some table lacks columns. Partial when each such table is listed; None as soon
     * as one is not.
     */
    Coverage getCoverage() throws Exception {
        Coverage coverage = Coverage.Full;
        SelectStatement query = statement.getQueryBlock();
        // A statement with no query block names no tables, so it counts as Full.
        for (TableRef table : query == null ? new NodeList<TableRef>() : TableCollector.collect(query)) {
            if (table.isSubquery() || getColumns(table) != null) {
                continue;
            }
            // A temporary table the session lacks cannot be read later, so it rules the catalog
            // out at once.
            if (table.isTemporary() || !isListed(table.getName())) {
                return Coverage.None;
            }
            coverage = Coverage.Partial;
        }
        return coverage;
    }

    /** Whether a system table's script or a view of that name is in the catalog. */
    private boolean isListed(String name) throws Exception {
        if (ScriptRunner.findScript(name) != null) {
            return true;
        }
        // The metadata lists views by their TableName value, matched ignoring case.
        for (ConnectionInfo table : session.getMetadataProvider().getTables()) {
            if (MapUtil.equalsIgnoreCase(table.getValue("TableName"), name)) {
                return true;
            }
        }
        return false;
    }
}
