package DalveVo;

import java.util.Hashtable;

/**
 * Creates connection settings; no settings are registered under a settings string, so none are found.
 */
final class ConnectionRegistry {
    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    private ConnectionRegistry() {
    }

    static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    /** The settings registered for this settings string: none. */
    Object find(String settingsString) {
        return null;
    }

    Object createSettings(String kind, String settingsString, Hashtable<?, ?> merged, Hashtable<?, ?> originals) {
        return new ConnectionSettings(merged, originals);
    }
}
