package DalveVo;

/**
 * Checks on the tables a query names.
 */
final class QueryChecks {
    private QueryChecks() {
    }

    /**
     * Whether a table is one the driver holds itself rather than the GraphQL source: a temporary
     * table (name#TEMP) or a system table of the scripts (sys_*).
     */
    static boolean matches(String catalog, String schema, String name) {
        // Only the name parts decide; no alias is given.
        TableRef table = new TableRef(catalog, schema, name, null);
        return table.isTemporary() || table.isSystem();
    }
}
