package DalveVo;

/**
 * A source of items: it collects items and holds the source they make up.
 */
public abstract class ItemSource {

    private Object source;

    /**
     * Subclasses replace the source through setSource; getSource returns whatever was set last,
     * null included.
     */
    protected ItemSource(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    protected void setSource(Object source) {
        this.source = source;
    }

    /** A new source with the same items. */
    protected abstract ItemSource copy();

    /** Drops the items and the source. */
    protected abstract void clear();

    public abstract boolean isEmpty();

    public abstract void add(Object value);
}
