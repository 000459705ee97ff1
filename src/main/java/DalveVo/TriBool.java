package DalveVo;

/**
 * The outcome of a condition in three-valued logic.
 */
enum TriBool {
    TRUE, FALSE, UNKNOWN;

    static TriBool of(boolean value) {
        return value ? TRUE : FALSE;
    }

    /** A value as a condition: NULL is UNKNOWN, a value equal to TRUE is TRUE, any other FALSE. */
    static TriBool of(Value value) {
        if (value == null || value.isNull()) {
            return UNKNOWN;
        }
        return of(value.compareValue(BoolValues.TRUE_VALUE, null) == 0);
    }

    TriBool and(TriBool other) {
        // FALSE decides AND even against UNKNOWN: FALSE and UNKNOWN is FALSE, while TRUE and
        // UNKNOWN is UNKNOWN.
        return this == FALSE || other == FALSE ? FALSE : this == TRUE && other == TRUE ? TRUE : UNKNOWN;
    }

    TriBool or(TriBool other) {
        // TRUE decides OR even against UNKNOWN: TRUE or UNKNOWN is TRUE, while FALSE or UNKNOWN is
        // UNKNOWN.
        return this == TRUE || other == TRUE ? TRUE : this == FALSE && other == FALSE ? FALSE : UNKNOWN;
    }

    Value toValue() {
        // UNKNOWN is returned as the NULL value.
        return this == TRUE ? BoolValues.TRUE_VALUE : this == FALSE ? BoolValues.FALSE_VALUE : BoolValues.NULL_VALUE;
    }
}
