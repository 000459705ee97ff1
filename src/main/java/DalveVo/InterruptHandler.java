package DalveVo;

/**
 * Handles a thread interrupted while it waits for requests: the interrupt stays set and ends the wait.
 */
final class InterruptHandler {
    private InterruptHandler() {
    }

    static void handle(InterruptedException e) throws InterruptedException {
        // The interrupt flag is set again before rethrowing, so callers further up still see the
        // thread as interrupted.
        Thread.currentThread().interrupt();
        throw e;
    }
}
