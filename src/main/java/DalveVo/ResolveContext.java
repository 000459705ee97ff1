package DalveVo;

import java.util.HashMap;
import java.util.Map;

/**
 * What expressions are resolved and evaluated with: the parameter values of the query, its row
 * limit, and the environment of the session running it.
 */
class ResolveContext implements CallContext {
    private final QueryContext parameters;
    private final int queryLimit;
    private final boolean describing;
    private final SessionEnvironment environment;
    private final Map<String, Binding[]> tables;
    private int concurrentRequests;
    private QuerySession session;

    /**
     * @param queryLimit the most rows the query returns, 0 for all
     * @param describing true when the query is only described: parameters without a value read as NULL
     * @param tables the columns of the tables the query reads, as found so far (kept by the statement)
     */
    ResolveContext(QueryContext parameters, int queryLimit, boolean describing, SessionEnvironment environment,
            Map<String, Binding[]> tables) {
        this.parameters = parameters != null ? parameters : new QueryContext();
        this.queryLimit = queryLimit;
        this.describing = describing;
        this.environment = environment;
        this.tables = tables != null ? tables : new HashMap<>();
    }

    /** Parameter and date-time values may be NULL. */
    boolean isNullable() {
        return true;
    }

    /** The parameter of that name (with or without @); an error names a parameter given no value. */
    ColumnInfo getParameter(String name) throws MetadataException {
        ColumnInfo parameter = parameters.find(name);
        if (parameter == null) {
            if (!describing) {
                throw ErrorFactory.create(ErrorCategory.SQL, "No value was given for the parameter {0}.", name);
            }
            parameter = new ColumnInfo(name, null);
        }
        return parameter;
    }

    QueryContext getParameters() {
        return parameters;
    }

    ValueConverter getConverter(boolean strict) {
        return new ValueConverter(strict);
    }

    int getQueryLimit() {
        return queryLimit;
    }

    SessionEnvironment getEnvironment() {
        return environment;
    }

    /** The columns found for each table (key: lower-case qualified name). */
    Map<String, Binding[]> getTables() {
        return tables;
    }

    /** Marks the start of requests run side by side. */
    void beginConcurrent() {
        concurrentRequests = 0;
    }

    /** Marks the end of requests run side by side, with how many ran. */
    void endConcurrent(int requests) {
        concurrentRequests += requests;
    }

    /** Sets the session the query runs in. */
    void setSession(QuerySession session) {
        this.session = session;
    }

    /** The session the query runs in; null when it is not known. */
    QuerySession getSession() {
        return session;
    }

    /** The object of that type the query runs with (its session, environment, parameters or this context); null when none. */
    Object getService(Class<?> type) {
        for (Object service : new Object[] {session, environment, parameters, this}) {
            if (type.isInstance(service)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public String getString(ConnectionSetting setting, String defaultValue) {
        String value = session == null ? null : session.getSettings().get(setting.name());
        return value != null ? value : defaultValue;
    }

    boolean getBoolean(ConnectionSetting setting, boolean defaultValue) {
        return MapUtil.toBoolean(getString(setting, null), defaultValue);
    }

    /** A comma-separated setting as its items. */
    String[] getStringArray(ConnectionSetting setting, String[] defaultValue) {
        String value = getString(setting, null);
        return MapUtil.isEmpty(value) ? defaultValue : value.trim().split("\\s*,\\s*");
    }

    Planner getPlanner() {
        return new Planner();
    }
}
