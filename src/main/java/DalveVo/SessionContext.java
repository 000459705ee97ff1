package DalveVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context one operation runs in: the input item, the script's attributes, named objects (the
 * connection under "connection"), a store for the query, and the rows the operation writes.
 */
public class SessionContext {
    private final Map<String, Object> objects = new HashMap<>();
    private final ConnectionInfo input;
    private final ConnectionInfo properties = new ConnectionInfo();
    private final Settings settings = new Settings();
    private final List<ConnectionInfo> rows = new ArrayList<>();
    private ConnectionInfo row = new ConnectionInfo();
    private ConnectionInfo current;

    public SessionContext(ConnectionProperties2 connection, ConnectionInfo input) {
        // The connection lives among the named objects, so setObject("connection", null) makes
        // getConnection return null.
        this.objects.put("connection", connection);
        // A null input becomes an empty item, so lookups never need a null check.
        this.input = input != null ? input : new ConnectionInfo();
    }

    public ConnectionProperties2 getConnection() {
        return (ConnectionProperties2) objects.get("connection");
    }

    /**
     * A named object, else the script attribute or input value of that name.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String name) {
        Object value = objects.get(name);
        // Lookup order is named object, then script attribute, then input value. The cast is
        // unchecked, so a wrong T fails at the caller.
        return (T) (value != null ? value : getProperty(name));
    }

    public <T> T getObject(String name) {
        return getAttribute(name);
    }

    public void setObject(String name, Object value) {
        // A null removes the object, so the name then falls back to the properties.
        if (value == null) {
            objects.remove(name);
        } else {
            objects.put(name, value);
        }
    }

    /** A script attribute (set by the script), else an input value, or null. */
    public String getProperty(String name) {
        String value = properties.getValue(name);
        return value != null ? value : input.getValue(name);
    }

    /** The script's attributes. */
    public ConnectionInfo getProperties() {
        return properties;
    }

    /**
     * Same object as getProperties.
     */
    public ConnectionInfo getOptions() {
        return properties;
    }

    /** The input item. */
    public ConnectionInfo getConnectionInfo() {
        return input;
    }

    public ConnectionInfo getInfo() {
        return input;
    }

    /** The item being handled, such as the row a visitor is given; the input item when none. */
    public ConnectionInfo getCurrentItem() {
        return current != null ? current : input;
    }

    public void setCurrentItem(ConnectionInfo item) {
        this.current = item;
    }

    /** The store kept for the query this operation serves. */
    public Settings getSettings() {
        return settings;
    }

    /** Sets a field of the row being written. */
    public void setField(String name, String value) {
        // A null value is ignored, leaving any earlier value of that field in place.
        if (value != null) {
            row.setValue(name, value);
        }
    }

    public void setValue(String name, String value) {
        setField(name, value);
    }

    /** Ends the row being written and starts a new one. */
    public void writeRow() {
        // A fresh row replaces the written one, so later setField calls cannot change it. Ending a
        // row with no fields still adds an empty row.
        rows.add(row);
        row = new ConnectionInfo();
    }

    public void finishRow() {
        writeRow();
    }

    /** Adds a whole row. */
    public void writeRow(ConnectionInfo item) {
        // The row being written is left as it is.
        rows.add(item);
    }

    /** The rows written so far. */
    public List<ConnectionInfo> getRows() {
        // This is the live list, not a copy.
        return rows;
    }
}
