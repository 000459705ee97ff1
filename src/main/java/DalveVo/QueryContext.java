package DalveVo;

import java.util.ArrayList;

/**
 * The parameters of one query, in order, and, for a rewrite of the query, its statement.
 */
public class QueryContext {
    private final ArrayList<ColumnInfo> parameters;
    private PreparedQuery query;

    public QueryContext() {
        this.parameters = new ArrayList<>();
    }

    /**
     * The capacity only reserves room; the context starts empty.
     */
    public QueryContext(int capacity) {
        this.parameters = new ArrayList<>(capacity);
    }

    public void add(ColumnInfo parameter) {
        parameters.add(parameter);
    }

    public int size() {
        return parameters.size();
    }

    public ColumnInfo get(int index) {
        return parameters.get(index);
    }

    /** The parameter of that name (ignoring case and a leading @), or null. */
    public ColumnInfo find(String name) {
        for (ColumnInfo p : parameters) {
            // Both sides drop a leading @, so "@id" matches "ID". The first match wins.
            if (MapUtil.equalsIgnoreCase(ProcedureCall.strip(p.getName()), ProcedureCall.strip(name))) {
                return p;
            }
        }
        return null;
    }

    /** The statement the parameters are for, when a planning step needs it; null otherwise. */
    PreparedQuery getQuery() {
        return query;
    }

    void setQuery(PreparedQuery query) {
        this.query = query;
    }
}
