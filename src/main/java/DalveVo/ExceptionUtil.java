package DalveVo;

/**
 * Turns errors into the exception the driver throws.
 */
final class ExceptionUtil {
    private ExceptionUtil() {
    }

    static SharePointException wrap(IdcrlException error) {
        return new SharePointException(error);
    }

    /** The error as a MetadataException; one already is returned as it is. */
    static MetadataException wrap(Throwable error) {
        if (error instanceof MetadataException) {
            return (MetadataException) error;
        }
        if (error instanceof IdcrlException) {
            return wrap((IdcrlException) error);
        }
        // Every other throwable is wrapped under CORE, with itself as the cause.
        return new MetadataException(ErrorCategory.CORE, 0, null, MapUtil.getMessage(error), error);
    }

    /** The new error, with the original as its cause. */
    static MetadataException wrapWith(Throwable original, IdcrlException error) {
        // Throwable.initCause throws IllegalStateException when error already has a cause,
        // including one given to its constructor.
        error.initCause(original);
        return wrap(error);
    }

    /** The first cause that tolerant execution may pass over (a NOT_FOUND answer), or null. */
    static Throwable findIgnorableCause(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            // The test is on message text at each level: any message containing NOT_FOUND counts.
            if (MapUtil.contains(t.getMessage(), "NOT_FOUND", false)) {
                return t;
            }
        }
        return null;
    }
}
