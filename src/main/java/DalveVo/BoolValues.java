package DalveVo;

import java.sql.Types;

/**
 * The values of a condition: TRUE, FALSE and NULL (unknown).
 */
final class BoolValues {
    static final Value TRUE_VALUE = new ValueHolder2(Boolean.TRUE, "true", Types.BOOLEAN, false);
    static final Value FALSE_VALUE = new ValueHolder2(Boolean.FALSE, "false", Types.BOOLEAN, false);
    /**
     * Unknown is a value of its own, neither TRUE nor FALSE.
     */
    static final Value NULL_VALUE = new ValueHolder2(null, null, Types.BOOLEAN, true);

    private BoolValues() {
    }
}
