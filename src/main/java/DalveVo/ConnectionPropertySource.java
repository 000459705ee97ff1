package DalveVo;

/**
 * A connection-property table: one flat array, 19 entries a property. The tables name the one
 * method under three names, so each name hands on to the next and a table overrides one of them.
 */
interface ConnectionPropertySource {
    default String[] getProperties() {
        return getConnectionProperties();
    }

    default String[] getConnectionProperties() {
        return getPropertyMetadata();
    }

    default String[] getPropertyMetadata() {
        return getProperties();
    }
}
