package DalveVo;

import java.util.Hashtable;

/**
 * The settings a connection was opened with: the merged values, and the values as the caller gave
 * them.
 */
public class ConnectionSettings extends ConnectionProperties2 {
    private final Hashtable<?, ?> originals;

    ConnectionSettings(Hashtable<?, ?> merged, Hashtable<?, ?> originals) {
        super(merged);
        this.originals = originals;
    }

    /** The value as the caller gave it, before defaults were applied. */
    Object getOriginal(String name) {
        return originals.get(normalize(name));
    }
}
