package DalveVo;

import java.util.Hashtable;

/**
 * A store of named objects kept for a connection or a query.
 */
class Settings {
    private final Hashtable<String, Object> values = new Hashtable<>();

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
