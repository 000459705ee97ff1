package DalveVo;

/**
 * A syntax expression: a column, literal, parameter, function call or condition. In a select list
 * it carries the alias the query gives it.
 */
abstract class SqlExpression extends Owner {
    private String alias;

    String getAlias() {
        return alias;
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    /** The name a select list shows for the expression: its alias, else its name. */
    String getLabel() {
        // An empty alias is not null, so it is shown in place of the name.
        return alias != null ? alias : getName();
    }
}
