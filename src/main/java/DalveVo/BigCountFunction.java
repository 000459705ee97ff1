package DalveVo;

/**
 * COUNT_BIG: COUNT as a BIGINT.
 */
class BigCountFunction extends CountFunction {
    BigCountFunction(boolean hasSourceTable) {
        super("COUNT_BIG", -5, hasSourceTable);
    }

    @Override
    Object finish(Object state) {
        return state;
    }
}
