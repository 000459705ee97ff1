package DalveVo;

/**
 * A logging scope: calls made inside it are logged one level deeper. Scopes nest per thread.
 */
final class LogScope implements AutoCloseable {
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private LogScope() {
    }

    static LogScope open() {
        DEPTH.get()[0]++;
        return new LogScope();
    }

    /** How many scopes are open on this thread. */
    static int depth() {
        return DEPTH.get()[0];
    }

    @Override
    public void close() {
        DEPTH.get()[0]--;
    }
}
