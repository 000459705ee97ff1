package DalveVo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The settings of one connection. Names are looked up the way the driver stores them: without
 * spaces or underscores, in lower case; a property not set falls back to its default in the
 * property table.
 */
public class ConnectionProperties2 {
    private static volatile Map<String, String> tableDefaults;
    private final Hashtable<String, Object> values = new Hashtable<>();
    private final Map<ConnectionOption, Boolean> options = new HashMap<>();
    private final Settings attributes = new Settings();

    public ConnectionProperties2(Hashtable<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            this.values.put(normalize(e.getKey().toString()), e.getValue());
        }
    }

    static String normalize(String name) {
        String key = name.replace(" ", "").toLowerCase();
        return key.startsWith("_persist_") ? key : key.replace("_", "");
    }

    private static Map<String, String> defaults() {
        if (tableDefaults == null) {
            Map<String, String> d = new HashMap<>();
            PropertyDefinitions defs = ProductRegistry.getDefinitions("jdbc");
            while (defs.next()) {
                d.put(defs.get(0).toLowerCase(), defs.get(3));
            }
            tableDefaults = d;
        }
        return tableDefaults;
    }

    /** The value as set, or null. */
    public Object getObject(String name) {
        return values.get(normalize(name));
    }

    /** The value as text, its table default when it is not set, or null. */
    public String get(String name) {
        Object value = getObject(name);
        return value != null ? value.toString() : defaults().get(normalize(name));
    }

    public String getString(String name) {
        return get(name);
    }

    public String getProperty(String name) {
        return get(name);
    }

    public int getInt(String name, int defaultValue) {
        return MapUtil.toInt(get(name), defaultValue);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return MapUtil.toBoolean(get(name), defaultValue);
    }

    boolean getBoolean(ConnectionOption option, boolean defaultValue) {
        Boolean value = options.get(option);
        return value == null ? defaultValue : value;
    }

    void setOption(ConnectionOption option, boolean value) {
        options.put(option, value);
    }

    /** Sets or, with null, clears a value. */
    public void set(String name, Object value) {
        if (value == null) {
            values.remove(normalize(name));
        } else {
            values.put(normalize(name), value);
        }
    }

    /** The objects the driver keeps for this connection. */
    Settings getAttributes() {
        return attributes;
    }

    /** The catalog name every table is reported under. */
    public String getDefaultCatalog() {
        return MapUtil.ifEmpty(get("CustomizedDefaultCatalogName"), "GraphQL");
    }

    /** The schema name every table is reported under. */
    public String getDefaultSchema() {
        return MapUtil.ifEmpty(get("CustomizedDefaultSchemaName"), "GraphQL");
    }

    public String getBaseCatalog() {
        return getDefaultCatalog();
    }

    public String getBaseSchema() {
        return getDefaultSchema();
    }
}
