package DalveVo;

/**
 * Assertions on the engine's own state.
 */
final class Checks {
    private Checks() {
    }

    /**
     * Throws IllegalStateException when a state the engine relies on does not hold.
     */
    static void require(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("An internal condition of the SQL engine does not hold.");
        }
    }
}
