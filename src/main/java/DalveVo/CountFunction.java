package DalveVo;

/**
 * COUNT: the number of rows whose value is not NULL; COUNT(*) counts every row.
 */
class CountFunction extends AggregateFunction {
    CountFunction(boolean hasSourceTable) {
        this("COUNT", 4, hasSourceTable);
    }

    protected CountFunction(String name, int dataType, boolean hasSourceTable) {
        super(name, dataType, 0, 1, hasSourceTable);
    }

    @Override
    Object start() {
        return 0L;
    }

    @Override
    Object add(Object state, Object value) {
        return value == null ? state : (Long) state + 1;
    }

    @Override
    Object finish(Object state) {
        return ((Long) state).intValue();
    }
}
