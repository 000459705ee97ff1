package DalveVo;

import java.util.Hashtable;
import java.util.Map;

/**
 * Options that hold for the whole process, set from a settings string.
 */
class GlobalOptions {
    /**
     * Static, so every instance writes the same options; Hashtable synchronizes each put and
     * rejects null keys and values.
     */
    private static final Map<String, String> OPTIONS = new Hashtable<>();

    /** Sets each Name=value of the settings string. */
    void apply(String settings) {
        try {
            for (Map.Entry<String, String> e : SettingsParser.parse(settings).entrySet()) {
                // Keys pass through ConnectionProperties2.normalize and values are trimmed; a key
                // given twice keeps the last value.
                OPTIONS.put(ConnectionProperties2.normalize(e.getKey()), e.getValue().trim());
            }
        } catch (MetadataException e) {
            // A settings string that does not parse reaches the caller as an unchecked
            // IllegalArgumentException with the same message.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
