package DalveVo;

import java.util.Hashtable;

/**
 * The settings a connection was opened with: the merged values, the values as the caller gave
 * them, and the settings string.
 */
public class ConnectionSettings extends ConnectionProperties2 {
    private final String kind;
    private final String settingsString;
    private final Hashtable<?, ?> originals;

    ConnectionSettings(String kind, String settingsString, Hashtable<?, ?> merged, Hashtable<?, ?> originals) {
        super(merged);
        this.kind = kind;
        this.settingsString = settingsString;
        this.originals = originals;
    }

    String getKind() {
        return kind;
    }

    String getSettingsString() {
        return settingsString;
    }

    /** The value as the caller gave it, before defaults were applied. */
    Object getOriginal(String name) {
        return originals.get(normalize(name));
    }
}
