package DalveVo;

/**
 *  HandlerWrapper.java - base of the listing handlers that pass entries on to an EntryListener.
 */
abstract class HandlerWrapper implements EntryCollector {

    /**
     * Set by the constructor; it is not final, so subclasses may replace it.
     */
    protected EntryListener listener;

    protected HandlerWrapper(EntryListener listener) {
        this.listener = listener;
    }

    /** Whether entries may be reported now; a listing stops as soon as this is false. */
    protected abstract boolean isReady();
}
