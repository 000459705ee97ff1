package DalveVo;

/**
 * Facts about the engine's data types.
 */
final class DataTypes {
    private DataTypes() {
    }

    /** How many values a column of a kind holds. */
    enum Kind {
        DEFAULT(1);

        private final long value;

        Kind(long value) {
            this.value = value;
        }

        long getValue() {
            return value;
        }
    }
}
