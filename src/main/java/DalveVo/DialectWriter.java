package DalveVo;

/**
 * Writes the output items of a dialect as rows of the session.
 */
class DialectWriter {
    private final SessionContext session;
    private ConnectionInfo item;
    private boolean replace;

    DialectWriter(SessionContext session) {
        this.session = session;
    }

    /** Starts a new item. */
    public DialectWriter startItem() {
        item = new ConnectionInfo();
        // Each item starts by adding values, so replace mode set for one item does not carry over.
        replace = false;
        return this;
    }

    /** Whether an attribute set again replaces its value; otherwise the item gets one more value. */
    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public void setAttribute(String name, String value) {
        if (replace) {
            item.setValue(name, value);
        } else {
            item.addValue(name, value);
        }
    }

    /** Writes the item as a row of the session. */
    public void finishItem() {
        session.writeRow(item);
        // startItem must come before the next setAttribute, since no item is held after this.
        item = null;
    }
}
