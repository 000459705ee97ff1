package DalveVo;

/**
 * A column named in a query: the table (or alias) that qualifies it, if any, and its name. The
 * name "*" stands for every column of the table.
 */
class ColumnReference extends SqlExpression {
    private final TableRef table;
    private final String name;
    /**
     * Set only by the INSERT constructor; null otherwise.
     */
    private Owner value;

    ColumnReference(TableRef table, String name, String alias) {
        this.table = table;
        this.name = name;
        setAlias(alias);
    }

    ColumnReference(TableRef table, String name) {
        this(table, name, null);
    }

    ColumnReference(String name) {
        this(null, name, null);
    }

    /** A column with the value an INSERT gives it. */
    ColumnReference(String name, Owner value) {
        this(null, name, null);
        this.value = value;
    }

    /** The value an INSERT gives the column; null otherwise. */
    Owner getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The qualifying table or alias as written; null when the column is not qualified. */
    TableRef getTable() {
        return table;
    }

    /** The alias or name that qualifies it; null when it is not qualified. */
    String getQualifier() {
        return table == null ? null : table.getQualifier();
    }

    @Override
    public String toString() {
        // * stays unquoted so it still means every column.
        String text = "*".equals(name) ? name : quote(name);
        // The alias, when set, qualifies the column; otherwise the table name does. Example: table
        // t aliased a prints as the quoted a, a dot, then the quoted column.
        return table == null ? text : quote(table.getAlias() != null ? table.getAlias() : table.getName()) + "." + text;
    }
}
