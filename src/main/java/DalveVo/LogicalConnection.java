/*
 * Wraps one physical JDBC connection for a single use handed out by a GraphQLPooledConnection.
 * Every JDBC call except close, isClosed and the wrapper checks goes through physical(), which
 * refuses the call once this wrapper is closed or the physical connection is gone, and otherwise
 * forwards it unchanged. close only marks this wrapper and tells the owner once; it never closes
 * the physical connection. The closed flag is the only state of its own and only ever goes from
 * false to true, so each reuse of the physical connection needs a new wrapper.
 */
package DalveVo;

import cdata.jdbc.graphql.GraphQLPooledConnection;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection an application gets from a pooled connection. It hands every call to the
 * physical connection; closing it tells the pooled connection's listeners that the application
 * is done with it, and leaves the physical connection open for the pool to hand out again.
 */
public class LogicalConnection implements Connection {
    /**
     * The connection that does the work; no method here closes it or replaces it.
     */
    private final Connection physical;
    /**
     * Told through fireConnectionEvent when this wrapper closes; no other call uses it.
     */
    private final GraphQLPooledConnection owner;
    /**
     * Volatile because close sets it under the lock while physical() and isClosed read it without
     * one, so a close on one thread is seen by calls on other threads.
     */
    private volatile boolean closed;

    /**
     * Neither argument is checked here; a null physical makes isClosed answer true and every
     * forwarded call throw from physical().
     */
    public LogicalConnection(Connection physical, GraphQLPooledConnection owner) {
        this.physical = physical;
        this.owner = owner;
    }

    /**
     * Guard for every forwarded call: it hands out the physical connection only while this wrapper
     * is open and the physical connection reports itself open, so use after close fails here
     * instead of acting on the shared connection.
     */
    private Connection physical() throws SQLException {
        if (closed || physical == null || physical.isClosed()) {
            // SQLState 08003 is the standard code for a connection that does not exist, which lets
            // callers tell this case from errors the physical connection raises.
            throw new SQLException("Invalid physical connection.", "08003");
        }
        return physical;
    }

    /**
     * Synchronized so two concurrent closes cannot both pass the check and tell the owner twice; a
     * second close returns at once.
     */
    @Override
    public synchronized void close() throws SQLException {
        if (closed) {
            return;
        }
        // The flag is set before the owner is told, so listeners that look at this wrapper already
        // see it closed, and if fireConnectionEvent throws, a repeated close still returns without
        // telling the owner again.
        closed = true;
        owner.fireConnectionEvent(1, null);
    }

    /**
     * Unlike the forwarded calls this never throws for a closed wrapper; it answers true if the
     * wrapper was closed, the physical connection is null, or the physical connection reports
     * itself closed.
     */
    @Override
    public boolean isClosed() throws SQLException {
        return closed || physical == null || physical.isClosed();
    }

    /**
     * Checked against this wrapper first, so unwrap(Connection.class) returns this object even
     * after close, and only other interfaces reach physical(), which throws once closed.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return physical().unwrap(iface);
    }

    /**
     * Short-circuits the same way: true for an interface this class implements without touching
     * the physical connection; otherwise the physical connection decides, or physical() throws.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || physical().isWrapperFor(iface);
    }

    /**
     * Statements and other objects created here belong to the physical connection; closing this
     * wrapper does not close them.
     */
    @Override
    public Statement createStatement() throws SQLException {
        return physical().createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return physical().prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return physical().prepareCall(sql);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return physical().nativeSQL(sql);
    }

    /**
     * Settings changed through this and the other setters land on the physical connection and stay
     * there after this wrapper closes, since close resets nothing.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        physical().setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return physical().getAutoCommit();
    }

    @Override
    public void commit() throws SQLException {
        physical().commit();
    }

    @Override
    public void rollback() throws SQLException {
        physical().rollback();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return physical().getMetaData();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        physical().setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return physical().isReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        physical().setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return physical().getCatalog();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        physical().setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return physical().getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return physical().getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        physical().clearWarnings();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return physical().createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return physical().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return physical().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return physical().getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        physical().setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        physical().setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        return physical().getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return physical().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return physical().setSavepoint(name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        physical().rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        physical().releaseSavepoint(savepoint);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return physical().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return physical().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return physical().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return physical().prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return physical().prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return physical().prepareStatement(sql, columnNames);
    }

    @Override
    public Clob createClob() throws SQLException {
        return physical().createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return physical().createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return physical().createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return physical().createSQLXML();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        return physical().isValid(timeout);
    }

    /**
     * The interface lets these two methods throw only SQLClientInfoException, so a plain
     * SQLException, including the 08003 one from physical(), is wrapped with its message, a null
     * map of failed properties and the original as cause.
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            physical().setClientInfo(name, value);
        } catch (SQLClientInfoException e) {
            throw e;
        } catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        try {
            physical().setClientInfo(properties);
        } catch (SQLClientInfoException e) {
            throw e;
        } catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return physical().getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return physical().getClientInfo();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return physical().createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return physical().createStruct(typeName, attributes);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        physical().setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        return physical().getSchema();
    }

    /**
     * Unlike close, this is forwarded: it acts on the physical connection itself and neither sets
     * the closed flag nor tells the owner.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        physical().abort(executor);
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        physical().setNetworkTimeout(executor, milliseconds);
    }

    /**
     * Like each forwarded getter, this throws the 08003 error instead of answering once the
     * wrapper is closed.
     */
    @Override
    public int getNetworkTimeout() throws SQLException {
        return physical().getNetworkTimeout();
    }
}
