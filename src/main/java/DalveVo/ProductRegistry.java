package DalveVo;

/**
 * The property tables by product name. Entry 0 is the generic driver, "jdbc".
 */
final class ProductRegistry {
    static final String[] productNames = { "jdbc" };

    private ProductRegistry() {
    }

    /** A new cursor over the named product's table, or null for an unknown name. */
    static PropertyDefinitions getDefinitions(String name) {
        // Only "jdbc" is known, in any case. Each call returns a new cursor that starts before the
        // first row.
        if ("jdbc".equalsIgnoreCase(name)) {
            return new PropertyDefinitions(ConnectionPropertyMetadata.INSTANCE.getProperties());
        }
        return null;
    }
}
