package DalveVo;

/**
 * An operation the scripts push: it reads its inputs from the session and writes its rows there.
 * The operations name the two methods in two ways; each name hands on to the other, and an
 * operation overrides one of each pair.
 */
public interface MetadataSource {
    /**
     * An operation must override initialize or process; with neither, the two defaults call each
     * other until the stack overflows.
     */
    default void initialize(SessionContext context) throws MetadataException {
        process(context);
    }

    default void process(SessionContext context) throws MetadataException {
        initialize(context);
    }

    default String getCatalogName() {
        return getDescription();
    }

    default String getDescription() {
        return getCatalogName();
    }
}
