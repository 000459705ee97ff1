package DalveVo;

/**
 * A progress monitor that keeps nothing: the one a session has unless another is set.
 */
class SilentProgress implements ProgressMonitor {
    /**
     * Every callback does nothing, so a session can report progress without checking whether a
     * monitor was set.
     */
    @Override
    public void beginSlice(Statement2 query, ProgressPhase phase, int index) {
    }

    @Override
    public void beginPhase(ProgressPhase phase) {
    }

    @Override
    public void log(ProgressMessage message, LogLevel level) {
    }

    @Override
    public void logQuery(Statement2 query) {
    }
}
