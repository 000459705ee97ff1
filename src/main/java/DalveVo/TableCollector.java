package DalveVo;

/**
 * Lists the tables a query reads: the FROM table and each joined table, in order.
 */
final class TableCollector {
    private TableCollector() {
    }

    static NodeList<TableRef> collect(SelectStatement query) {
        NodeList<TableRef> tables = new NodeList<>();
        // Follows each join to its table and stops at the first table with no join; the list is
        // empty when there is no FROM.
        for (TableRef table = query.getFrom(); table != null; table = table.isJoin() ? table.getJoin().getTable() : null) {
            tables.add(table);
        }
        return tables;
    }
}
