/*
 * Forwards every ResultSetMetaData call unchanged to one wrapped driver object, opening a LogScope
 * around each forwarded call and closing it through try-with-resources when the call returns or
 * throws. The ProxyHandle methods hand out the wrapped object and test its type without opening a
 * scope. Results, column indexes and SQLExceptions pass through untouched, so callers see the
 * driver's answers as they are.
 */
package DalveVo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Wraps a ResultSetMetaData from a JDBC driver and runs every call
 * inside a scope opened by LogScope.
 */
public class ResultSetMetaDataWrapper implements ProxyHandle, ResultSetMetaData {
    /**
     * The driver's metadata object, set once in the constructor; every forwarded call reads from
     * it.
     */
    private final ResultSetMetaData delegate;

    /**
     * The target is stored as given, with no check; with a null target each later forwarded call
     * throws NullPointerException inside its scope.
     */
    public ResultSetMetaDataWrapper(ResultSetMetaData target) {
        this.delegate = target;
    }

    /**
     * Returns the wrapped object cast to whatever type the caller expects; the cast is unchecked,
     * so a wrong type fails only where the caller uses the result, with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getImpl() {
        return (T) this.delegate;
    }

    /**
     * Tests the wrapped object rather than this wrapper, so asking for ResultSetMetaDataWrapper
     * gives false unless the driver's object is one; no scope is opened here.
     */
    @Override
    public boolean isProxyFor(Class<?> iface) {
        return iface.isInstance(this.delegate);
    }

    /**
     * Each forwarded method has this shape: the scope opens before the delegate call and closes on
     * leaving the block, so it also closes when the driver throws SQLException, which reaches the
     * caller unchanged.
     */
    @Override
    public int getColumnCount() throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getColumnCount();
        }
    }

    /**
     * Column numbers are passed through as given; JDBC numbers columns from 1, and an out-of-range
     * index is reported by the driver, not checked here.
     */
    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isAutoIncrement(column);
        }
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isCaseSensitive(column);
        }
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isSearchable(column);
        }
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isCurrency(column);
        }
    }

    @Override
    public int isNullable(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isNullable(column);
        }
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isSigned(column);
        }
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getColumnDisplaySize(column);
        }
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getColumnLabel(column);
        }
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getColumnName(column);
        }
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getSchemaName(column);
        }
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getPrecision(column);
        }
    }

    @Override
    public int getScale(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getScale(column);
        }
    }

    @Override
    public String getTableName(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getTableName(column);
        }
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getCatalogName(column);
        }
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getColumnType(column);
        }
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getColumnTypeName(column);
        }
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isReadOnly(column);
        }
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isWritable(column);
        }
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isDefinitelyWritable(column);
        }
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.getColumnClassName(column);
        }
    }

    /**
     * The answer comes from the driver's object alone, so the wrapper's own type is not
     * considered; getImpl is the way to reach the wrapped object itself.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.unwrap(iface);
        }
    }

    /**
     * Like unwrap, this checks only the driver's object, but unlike isProxyFor it opens a scope.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        try (LogScope logger = LogScope.open()) {
            return this.delegate.isWrapperFor(iface);
        }
    }

}
