package DalveVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item: named attributes in the order they were set, each holding one or more values. Names
 * are matched ignoring case.
 */
public class ConnectionInfo {
    /**
     * names maps the lower-cased key to the name as first written, values maps the same key to its
     * values; both keep the same keys.
     */
    private final LinkedHashMap<String, String> names = new LinkedHashMap<>();
    private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<>();

    private static String key(String name) {
        // "Name" and "NAME" are one attribute.
        return name.toLowerCase();
    }

    /** The first value of the attribute, or null. */
    public String getValue(String name) {
        return getValue(name, 0);
    }

    /** The value at index, or null past the end. */
    public String getValue(String name, int index) {
        List<String> list = values.get(key(name));
        // A negative index is not checked and throws from List.get.
        return list == null || index >= list.size() ? null : list.get(index);
    }

    public String getIndexedValue(String name, int index) {
        return getValue(name, index);
    }

    /** How many values the attribute holds. */
    public int getCount(String name) {
        List<String> list = values.get(key(name));
        return list == null ? 0 : list.size();
    }

    public boolean hasValue(String name) {
        return values.containsKey(key(name));
    }

    /** Sets the attribute to this one value; null removes it. */
    public void setValue(String name, String value) {
        if (value == null) {
            names.remove(key(name));
            values.remove(key(name));
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(value);
        // setValue stores this spelling of the name, while addValue keeps the first one.
        names.put(key(name), name);
        values.put(key(name), list);
    }

    public void putValue(String name, String value) {
        setValue(name, value);
    }

    /** Adds one more value to the attribute. */
    public void addValue(String name, String value) {
        names.putIfAbsent(key(name), name);
        // Unlike setValue, a null here is stored as a value.
        values.computeIfAbsent(key(name), k -> new ArrayList<>()).add(value);
    }

    /** The attribute names, as first set, in order. */
    public List<String> getNames() {
        // Setting an attribute again keeps its place, as LinkedHashMap keeps the order of first
        // insertion; one removed and set again goes last.
        return new ArrayList<>(names.values());
    }

    /** The names matching a pattern where * stands for any run of characters. */
    public String[] findNames(String pattern) {
        List<String> found = new ArrayList<>();
        for (String name : names.values()) {
            if (MapUtil.matches(pattern, name)) {
                found.add(name);
            }
        }
        return found.toArray(new String[0]);
    }

    /** Copies every attribute of the other item; with overwrite false, set ones are kept. */
    public void copyFrom(ConnectionInfo other, boolean overwrite) {
        for (Map.Entry<String, List<String>> e : other.values.entrySet()) {
            if (overwrite || !values.containsKey(e.getKey())) {
                // The lists are copied, so later adds on either item never reach the other; with
                // overwrite, the other item's spelling replaces ours.
                names.put(e.getKey(), other.names.get(e.getKey()));
                values.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
    }
}
