package DalveVo;

import java.util.TreeMap;

/**
 * Makes the maps the engine keys by name.
 */
final class MapFactory {
    private MapFactory() {
    }

    /** A sorted map whose keys ignore case. */
    static <V> TreeMap<String, V> createTreeMap() {
        // Keys differing only in case are one key: putting "ID" after "id" replaces the value and
        // keeps "id" as the key.
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }
}
