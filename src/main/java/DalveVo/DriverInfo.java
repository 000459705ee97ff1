package DalveVo;

/**
 * What the source can do for a group of requests, from the connection's settings.
 */
class DriverInfo {
    private final ConnectionProperties2 settings;

    DriverInfo(ConnectionProperties2 settings) {
        this.settings = settings;
    }

    /** Whether requests may run side by side: MaxThreads above 1. */
    boolean supportsConcurrency() {
        // Without a MaxThreads setting the default of 2 applies, so requests may run side by side.
        return settings.getInt("MaxThreads", 2) > 1;
    }

    /** How many rows are read from a request at a time: the Pagesize setting, else 100. */
    int getDefaultBatchSize() {
        int size = settings.getInt("Pagesize", 100);
        // A zero or negative Pagesize falls back to 100.
        return size > 0 ? size : 100;
    }

    /** GraphQL runs one operation per request: several SQL commands are not sent as one batch. */
    boolean supportsBatchCommands() {
        return false;
    }
}
