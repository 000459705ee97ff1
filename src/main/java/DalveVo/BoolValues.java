package DalveVo;

/**
 * The values of a condition: TRUE, FALSE and NULL (unknown).
 */
final class BoolValues {
    static final Value TRUE_VALUE = new ValueHolder2(Boolean.TRUE, "true", 16, false);
    static final Value FALSE_VALUE = new ValueHolder2(Boolean.FALSE, "false", 16, false);
    static final Value NULL_VALUE = new ValueHolder2(null, null, 16, true);

    private BoolValues() {
    }
}
