package DalveVo;

import java.util.Hashtable;

/**
 * A store of named objects kept for a connection or a query.
 */
class Settings {
    /**
     * Hashtable takes no null values, so put removes the key when given null.
     */
    private final Hashtable<String, Object> values = new Hashtable<>();

    /** The definition of a connection property by name (ignoring case, spaces and underscores), or null. */
    static SettingInfo lookup(String name) {
        // The name is normalized first and then matched against column 0 ignoring case.
        String key = ConnectionProperties2.normalize(name);
        PropertyDefinitions defs = ProductRegistry.getDefinitions("jdbc");
        // The first matching row wins. The table is read forward with next, and null comes back
        // when nothing matches.
        while (defs.next()) {
            if (defs.get(0).equalsIgnoreCase(key)) {
                return new SettingInfo(defs.get(0), defs.get(2), defs.get(3), defs.get(5));
            }
        }
        return null;
    }

    Object get(String key) {
        return values.get(key);
    }

    void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
