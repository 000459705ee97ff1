package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A table named in FROM, INSERT INTO or a join: catalog, schema, name and alias as written, and
 * the join that follows it, if any. A derived table (a sub-query in FROM) has its query and is
 * named by its alias.
 */
class TableRef extends Owner {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private final SelectStatement subquery;
    /**
     * The only field that is set after construction.
     */
    private JoinClause join;

    TableRef(String catalog, String schema, String name, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.subquery = null;
    }

    TableRef(SelectStatement subquery, String alias) {
        this.catalog = null;
        this.schema = null;
        // A derived table takes its alias as its name, so getName and getQualifier give the alias.
        this.name = alias;
        this.alias = alias;
        this.subquery = subquery;
    }

    String getCatalog() {
        return catalog;
    }

    String getSchema() {
        return schema;
    }

    @Override
    public String getName() {
        return name;
    }

    String getAlias() {
        return alias;
    }

    boolean hasAlias() {
        // An empty alias counts as no alias.
        return alias != null && alias.length() > 0;
    }

    /** The name its columns are qualified by: the alias, else the name. */
    String getQualifier() {
        return hasAlias() ? alias : name;
    }

    /** Whether a qualifier names the table: its alias, or its name when it has no alias. */
    boolean isNamedBy(String qualifier) {
        // Case is ignored; a table with an alias is named only by that alias, not by its name.
        return MapUtil.equalsIgnoreCase(qualifier, getQualifier());
    }

    /** A derived table (a sub-query in FROM). */
    boolean isSubquery() {
        return subquery != null;
    }

    /** The query of a derived table; null for a named table. */
    SelectStatement getSubquery() {
        return subquery;
    }

    /** A table-valued function; the engine has named tables only. */
    boolean isFunction() {
        return false;
    }

    /** A lateral derived table; the engine has none. */
    boolean isLateral() {
        return false;
    }

    /** A system table of the scripts (sys_tables, sys_tablecolumns, ...). */
    boolean isSystem() {
        // Case is ignored, so "SYS_TABLES" counts too.
        return name != null && name.toLowerCase().startsWith("sys_");
    }

    /** A temporary table of the engine, named name#TEMP. */
    boolean isTemporary() {
        // Case is ignored, so "orders#temp" counts too.
        return name != null && name.toUpperCase().endsWith("#TEMP");
    }

    /** Whether a join follows this table. */
    boolean isJoin() {
        return join != null;
    }

    JoinClause getJoin() {
        return join;
    }

    void setJoin(JoinClause join) {
        this.join = join;
    }

    /** A copy without the join that follows it. */
    @Override
    public TableRef clone() {
        // The copy shares the same sub-query object; the join is left out.
        return subquery != null ? new TableRef(subquery, alias) : new TableRef(catalog, schema, name, alias);
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        // Children come in order: the sub-query first, then the join.
        if (subquery != null) {
            children.add(subquery);
        }
        if (join != null) {
            children.add(join);
        }
        return children;
    }

    @Override
    public String toString() {
        // For example, cat.sch.t AS a, each part passed through quote; the following join's text
        // comes after a space.
        String text = subquery != null ? "(" + subquery + ")" + (hasAlias() ? " AS " + quote(alias) : "")
                : (catalog != null ? quote(catalog) + "." : "") + (schema != null ? quote(schema) + "." : "") + quote(name)
                + (hasAlias() ? " AS " + quote(alias) : "");
        return join == null ? text : text + " " + join;
    }
}
