package DalveVo;

import cdata.jdbc.graphql.GraphQLConnection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The driver's side of one connection: its settings, the driver and caller properties that opened
 * it, and its open or closed state.
 */
public class ConnectionHandle {
    private final ConnectionSettings settings;
    private final Connection connection;
    private GraphQLDriver driver;
    /**
     * Empty until setDriver, so getCallerProperty returns null before then.
     */
    private Properties callerProperties = new Properties();
    private String url;
    /**
     * volatile, so a close on one thread is seen by checkOpen on another.
     */
    private volatile boolean closed;
    private QueryFactory queryFactory;

    public ConnectionHandle(ConnectionSettings settings, Connection connection) {
        this.settings = settings;
        this.connection = connection;
    }

    public ConnectionSettings getSettings() {
        return settings;
    }

    /** The public connection this handle belongs to. */
    public Connection getConnection() {
        return connection;
    }

    /** Keeps the driver and the caller's properties (normalized names, values as given). */
    public void setDriver(GraphQLDriver driver, Properties callerProperties) {
        this.driver = driver;
        // Keeps the given Properties, not a copy. Its keys must already be normalized, as
        // getCallerProperty normalizes only the name it is asked for.
        this.callerProperties = callerProperties;
    }

    public GraphQLDriver getDriver() {
        return driver;
    }

    /** A caller property as the caller gave it (any object), by normalized name. */
    public Object getCallerProperty(String name) {
        return callerProperties.get(ConnectionProperties2.normalize(name));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isClosed() {
        return closed;
    }

    public void checkOpen() throws SQLException {
        if (closed) {
            // SQLState 08003 is the standard code for a connection that does not exist.
            throw new SQLException("The connection is closed.", "08003");
        }
    }

    public void close() {
        // Only marks the handle closed; calling it again changes nothing.
        closed = true;
    }

    /** The JDBC result over rows. */
    public ResultSet createResultSet(ResultSet2 rows) throws SQLException {
        // The cast holds only when the connection is a GraphQLConnection; any other throws
        // ClassCastException.
        return ((GraphQLConnection) connection).newResultSet(rows);
    }

    /** The JDBC result of a stored procedure. */
    public ResultSet createSPResultSet(ResultSet2 rows) throws SQLException {
        return ((GraphQLConnection) connection).newSPResultSet(rows);
    }

    public ResultSetMetaData createResultSetMetaData(Binding[] columns, QueryMetaData query) throws SQLException {
        return ((GraphQLConnection) connection).newResultSetMetaData(columns, query);
    }

    /** Where this connection reads its metadata. */
    MetadataProvider getMetadataProvider() throws Exception {
        return CoreOperation.provider(settings);
    }

    /** Checks that the endpoint answers, through the sys_connect script. */
    public void testConnection() throws SQLException {
        try {
            ScriptRunner.run("SYS_CONNECT.RSD", new SessionContext(settings, null), "GET");
        } catch (Exception e) {
            // Any failure, checked or not, reaches the caller as SQLException.
            throw DriverUtil.toSQLException(e);
        }
    }

    /**
     * Signs in when the connection opens: the Cognito schemes get an IdToken, the OAuth schemes run
     * InitiateOAuth with the caller's token store (TokenStoreContext) and refresh callback
     * (OAuthRefreshContext), which are kept for the OAuth procedures too.
     */
    public void authenticate() throws SQLException {
        // With the fallback "", neither branch matches and no sign-in runs.
        String scheme = MapUtil.ifEmpty(settings.get("AuthScheme"), "");
        try {
            if (scheme.equalsIgnoreCase("AwsCognitoBasic") || scheme.equalsIgnoreCase("AwsCognitoSrp")) {
                CognitoSignIn.signIn(settings);
            } else if (scheme.regionMatches(true, 0, "OAuth", 0, 5)) {
                // Copied before OAuthOperation.initiate, so both are in place when it runs.
                for (String name : new String[] { "TokenStoreContext", "OAuthRefreshContext" }) {
                    // The driver hands the caller's objects over after the connection is made, so
                    // here they are read from the settings' originals.
                    settings.getAttributes().put(name, settings.getOriginal(name));
                }
                OAuthOperation.initiate(settings);
            }
        } catch (Exception e) {
            throw DriverUtil.toSQLException(e);
        }
    }

    public java.sql.DatabaseMetaData getMetaData() {
        // A new metadata object on each call.
        return new DatabaseMetaDataBase(this);
    }

    /** The SQL engine of this connection. */
    public synchronized QueryFactory getQueryFactory() {
        if (queryFactory == null) {
            queryFactory = new QuerySession(this);
        }
        return queryFactory;
    }
}
