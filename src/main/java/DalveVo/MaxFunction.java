package DalveVo;

/**
 * MAX: the highest of the values that are not NULL; NULL when there is none.
 */
class MaxFunction extends MinFunction {
    MaxFunction(boolean hasSourceTable) {
        super("MAX", hasSourceTable);
    }

    @Override
    protected boolean replaces(int comparison) {
        // Positive means the new value is higher; equal values keep the earlier one.
        return comparison > 0;
    }
}
