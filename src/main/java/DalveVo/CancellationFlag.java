package DalveVo;

/**
 *  CancellationFlag.java - a cancellation flag that can be toggled to check for 
 *  cancellation between tasks.
 */
public class CancellationFlag {

    /**
     * The field is not volatile, so a cancel from another thread is not guaranteed to be seen.
     */
    private boolean cancelled;
    
    public void cancel() {
        cancelled = true;
    }

    public void checkCancelled() throws Exception {
        if (cancelled) {
            // Throwing stops the current task. The flag stays set until reset is called.
            throw new CancelledException();
        }
    }
    
    public void reset() {
        cancelled = false;
    }
}
