package DalveVo;

/**
 * BIG_COUNT: COUNT as a BIGINT.
 */
class BigCountFunction extends CountFunction {
    BigCountFunction(boolean hasSourceTable) {
        super("BIG_COUNT", -5, hasSourceTable);
    }

    @Override
    Object finish(Object state) {
        return state;
    }
}
