package DalveVo;

/**
 * The entry of the SQL engine: makes statements and opens their results.
 */
public interface QueryFactory {
    /** Parses and plans the request's command. */
    Statement2 createStatement(ResultSetRequest request) throws Exception;

    /**
     * Runs a statement with the given parameter values; maxRows caps the rows of a query (0 for
     * all).
     */
    ResultSet2 openResultSet(Statement2 statement, QueryContext parameters, int maxRows) throws Exception;

    /** Runs a statement with the parameter values it was made with; text is its SQL, level its nesting. */
    ResultSet2 createResultSet(Statement2 query, String text, int level) throws Exception;

    /** The factory this one runs its queries under; null at the top. */
    default QueryFactory getParentQuery() throws Exception {
        // A factory that runs its queries under another one overrides this; the top factory keeps
        // null.
        return null;
    }
}
