package DalveVo;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates connection settings, and finds settings registered under a settings string.
 */
final class ConnectionRegistry {
    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();
    private final ConcurrentHashMap<String, ConnectionSettings> registered = new ConcurrentHashMap<>();

    private ConnectionRegistry() {
    }

    static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    /** The settings registered for this settings string, or null. */
    Object find(String settingsString) {
        return settingsString == null ? null : registered.get(settingsString);
    }

    Object createSettings(String kind, String settingsString, Hashtable<?, ?> merged, Hashtable<?, ?> originals) {
        Object found = find(settingsString);
        if (found != null) {
            return found;
        }
        return new ConnectionSettings(merged, originals);
    }
}
