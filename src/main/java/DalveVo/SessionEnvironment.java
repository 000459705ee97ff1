package DalveVo;

/**
 * Where the queries of a session run: the progress monitor they report to, and whether a request
 * that fails with an error that may be passed over (NOT_FOUND) is skipped.
 */
class SessionEnvironment {
    private final ProgressMonitor progress;
    private final boolean errorTolerant;

    SessionEnvironment(ProgressMonitor progress, boolean errorTolerant) {
        // A null monitor becomes a silent one, so the stored monitor is never null.
        this.progress = progress != null ? progress : new SilentProgress();
        this.errorTolerant = errorTolerant;
    }

    boolean isErrorTolerant() {
        return errorTolerant;
    }

    static ProgressMonitor progressFor(SessionEnvironment environment) {
        // Without an environment, a new silent monitor is made on each call.
        return environment != null ? environment.progress : new SilentProgress();
    }

    /** The monitor of the session a statement was made in. */
    static ProgressMonitor progressForQuery(Statement2 query) {
        // Statements that are not PreparedQuery report to a silent monitor.
        return progressFor(query instanceof PreparedQuery ? ((PreparedQuery) query).getSession().getEnvironment() : null);
    }
}
