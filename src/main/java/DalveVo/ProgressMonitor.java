package DalveVo;

/**
 * Receives the progress of a query's execution.
 */
public interface ProgressMonitor {
}
