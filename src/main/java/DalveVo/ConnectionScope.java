package DalveVo;

/**
 * Runs work in the scope of one connection: one piece of work at a time per connection, so the
 * objects the connection keeps are not changed by two at once.
 */
final class ConnectionScope {
    private ConnectionScope() {
    }

    /** Work that may fail with a MetadataException. */
    interface Action {
        void run() throws MetadataException;
    }

    static void run(ConnectionProperties2 properties, Action action) throws MetadataException {
        synchronized (properties.getAttributes()) {
            action.run();
        }
    }
}
