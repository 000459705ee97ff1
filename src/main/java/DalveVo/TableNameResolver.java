package DalveVo;

/**
 * Tells the tables of the session from those of the data source.
 */
final class TableNameResolver {
    private TableNameResolver() {
    }

    /**
     * Whether an unqualified name is a table local to the session, whatever statement of the
     * scope names it: the temporary tables (name#TEMP).
     */
    static boolean isLocalTable(String name, TableScope scope) {
        // Decided by the name alone: "orders#temp" counts as local, with case ignored.
        return new TableRef(null, null, name, null).isTemporary();
    }
}
