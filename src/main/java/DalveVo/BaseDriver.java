package DalveVo;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the driver: registers the first instance of each driver class with the DriverManager
 * and checks connection-property names.
 */
public abstract class BaseDriver {
    /**
     * Keyed by the concrete class, so each driver class registers once however many instances are
     * made.
     */
    private static final Set<Class<?>> registered = new HashSet<>();

    protected BaseDriver() throws SQLException {
        // Held across the check and the registration, so two threads constructing the same class
        // never both register it.
        synchronized (registered) {
            if (registered.add(getClass())) {
                DriverManager.registerDriver((Driver) this);
            }
        }
    }

    /** Refuses a property name that is not in the allowed set; names arrive normalized. */
    protected void validateProperty(HashSet<String> allowed, String name) throws SQLException {
        // The lookup is exact and case-sensitive, so callers must normalize the name first.
        if (!allowed.contains(name)) {
            throw new SQLException("The connection property '" + name + "' is not recognized. "
                    + "Check its spelling, or add 'novalidation:' after the URL prefix to pass it.", "HY000");
        }
    }
}
