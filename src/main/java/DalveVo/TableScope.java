package DalveVo;

/**
 * The statement whose tables are in scope, inside the scope of the statement enclosing it.
 */
class TableScope {
    private final TableScope parent;
    private final SqlStatement statement;

    private TableScope(TableScope parent, SqlStatement statement) {
        this.parent = parent;
        this.statement = statement;
    }

    /**
     * The parent is null for the outermost statement.
     */
    static TableScope enter(TableScope parent, SqlStatement statement) {
        return new TableScope(parent, statement);
    }

    SqlStatement getStatement() {
        return statement;
    }

    TableScope getParent() {
        return parent;
    }
}
