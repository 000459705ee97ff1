package DalveVo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logging scope: the call that opens it is logged (at FINEST, on the "DalveVo" logger),
 * indented by how many scopes are open on this thread.
 */
final class LogScope implements AutoCloseable {
    private static final Logger LOG = Logger.getLogger("DalveVo");
    /**
     * An int array so the count can change in place; each thread keeps its own depth.
     */
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private LogScope() {
    }

    static LogScope open() {
        // Post-increment: the outermost scope is logged with no indent, and each nested level adds
        // two spaces.
        int depth = DEPTH.get()[0]++;
        if (LOG.isLoggable(Level.FINEST)) {
            // skip(1) drops the frame of open itself, leaving the method that called it.
            String caller = StackWalker.getInstance().walk(s -> s.skip(1).findFirst())
                    .map(f -> f.getClassName() + "." + f.getMethodName()).orElse("?");
            LOG.finest("  ".repeat(depth) + caller);
        }
        return new LogScope();
    }

    @Override
    public void close() {
        // Must run exactly once per open, as try-with-resources does, or later indents drift on
        // this thread.
        DEPTH.get()[0]--;
    }
}
