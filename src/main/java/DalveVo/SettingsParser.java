package DalveVo;

import java.util.Hashtable;

/**
 * Reads settings strings and the per-connection and per-query object stores.
 */
final class SettingsParser {
    private SettingsParser() {
    }

    /**
     * Parses "Name=value;Name2=value2". A value may be quoted with " or ', doubling the quote
     * inside; a quoted value may hold ; and =. Keys keep their spelling.
     */
    static Hashtable<String, String> parse(String settings) throws MetadataException {
        Hashtable<String, String> result = new Hashtable<>();
        // A null string gives an empty table.
        if (settings == null) {
            return result;
        }
        int i = 0;
        int n = settings.length();
        while (i < n) {
            int eq = settings.indexOf('=', i);
            int semi = settings.indexOf(';', i);
            // A piece with no '=' before the next ';' has no value. Blank pieces, as in ";;" or a
            // trailing ';', are skipped, and any other such piece throws.
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                String rest = settings.substring(i, semi < 0 ? n : semi).trim();
                if (!rest.isEmpty()) {
                    throw new MetadataException("SettingsParser", "The setting '" + rest + "' has no value; settings are given as Name=value;");
                }
                i = semi < 0 ? n : semi + 1;
                continue;
            }
            // The key is trimmed, so " A = 1" gives key "A".
            String key = settings.substring(i, eq).trim();
            i = eq + 1;
            // Only spaces are skipped before a value, not tabs.
            while (i < n && settings.charAt(i) == ' ') {
                i++;
            }
            StringBuilder value = new StringBuilder();
            if (i < n && (settings.charAt(i) == '"' || settings.charAt(i) == '\'')) {
                char quote = settings.charAt(i++);
                while (true) {
                    if (i >= n) {
                        throw new MetadataException("SettingsParser", "The value of the setting '" + key + "' has no closing quote.");
                    }
                    char c = settings.charAt(i++);
                    if (c == quote) {
                        // A doubled quote stands for one: 'it''s' gives it's.
                        if (i < n && settings.charAt(i) == quote) {
                            value.append(quote);
                            i++;
                            continue;
                        }
                        break;
                    }
                    value.append(c);
                }
                // Text after the closing quote up to the next ';' is dropped: "A='x' y;" gives x.
                int end = settings.indexOf(';', i);
                i = end < 0 ? n : end + 1;
            } else {
                int end = settings.indexOf(';', i);
                // An unquoted value keeps trailing spaces: "A=1 ;" gives "1 ".
                value.append(settings, i, end < 0 ? n : end);
                i = end < 0 ? n : end + 1;
            }
            // A piece with an empty key, such as "=5", is dropped. A repeated key keeps the last
            // value.
            if (!key.isEmpty()) {
                result.put(key, value.toString());
            }
        }
        return result;
    }

    /** The store kept for the query a session serves. */
    static Settings getSettings(SessionContext session) {
        return session.getSettings();
    }

    static Object get(Settings settings, String key) {
        return settings.get(key);
    }

    static void put(Settings settings, String key, Object value) {
        settings.put(key, value);
    }

    /** The value of a connection property that must be set. */
    static String getRequired(ConnectionProperties2 properties, String name) throws MetadataException {
        String value = properties.get(name);
        // A value MapUtil.isEmpty rejects throws an input error that names the property.
        if (MapUtil.isEmpty(value)) {
            throw ErrorFactory.inputError("The connection property '{0}' must be set.", name);
        }
        return value;
    }

    /** A request to the connection's URL that waits at most Timeout seconds (0: no limit). */
    static IntrospectionQuery createRequest(ConnectionProperties2 properties) {
        // Timeout is 60 seconds when the property is not set.
        return new IntrospectionQuery(properties.get("url"), properties.getInt("Timeout", 60));
    }

    /** The column an expression of a statement names, from the metadata of the statement's table. */
    static Binding getField(Owner expression, StatementExecutor schema) {
        return schema.getField(expression);
    }
}
