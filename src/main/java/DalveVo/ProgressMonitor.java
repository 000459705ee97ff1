package DalveVo;

/**
 * Receives the progress of a query's execution.
 */
public interface ProgressMonitor {
    /** A slice (one of a group of requests) starts. */
    void beginSlice(Statement2 query, ProgressPhase phase, int index);

    /**
     * A phase starts, such as running slices one after another or at the same time.
     */
    void beginPhase(ProgressPhase phase);

    void log(ProgressMessage message, LogLevel level);

    void logQuery(Statement2 query);
}
