package DalveVo;

import java.util.concurrent.Callable;

/**
 * Runs a step of a query under a progress monitor; the step reports to the monitor itself.
 */
final class ProgressScope {
    private ProgressScope() {
    }

    static <T> T call(ProgressMonitor monitor, Callable<T> step) throws Exception {
        // The monitor is not used here. The step runs on the caller's thread and its exceptions
        // pass through.
        return step.call();
    }
}
