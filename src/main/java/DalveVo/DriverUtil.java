package DalveVo;

import java.sql.SQLException;

/**
 * Helpers of the JDBC layer.
 */
public final class DriverUtil {
    private DriverUtil() {
    }

    /** The settings string of a URL's remainder; the driver takes it inline. */
    static String resolveConnectionString(String query) {
        return query;
    }

    /** The internal handle behind a connection. */
    static Object getHandle(Object connection) {
        // The connection must be a ProxyHandle, or the cast throws ClassCastException.
        return ((ProxyHandle) connection).getImpl();
    }

    /**
     * The exception as the driver's SQLException; an SQLException passes as it is, and null gives
     * null.
     */
    public static SQLException toSQLException(Exception e) {
        if (e == null || e instanceof SQLException) {
            // Casting null yields null, so null passes through.
            return (SQLException) e;
        }
        // Any other exception is wrapped as CORE with code 0 and no source, keeping it as the
        // cause.
        DriverException error = e instanceof DriverException ? (DriverException) e
                : new DriverException(ErrorCategory.CORE, 0, null, MapUtil.getMessage(e), e);
        return new DriverSQLException(error);
    }
}
