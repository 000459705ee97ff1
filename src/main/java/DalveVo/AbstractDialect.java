package DalveVo;

/**
 * Base of the response dialects: response streams that turn the body they are fed into output
 * items, written to the session through the writer.
 */
abstract class AbstractDialect extends ResponseStream {
    /**
     * Made once for the session, before any body is fed; subclasses write their output items
     * through it.
     */
    protected final DialectWriter writer;

    protected AbstractDialect(SessionContext session) throws MetadataException {
        this.writer = new DialectWriter(session);
    }
}
