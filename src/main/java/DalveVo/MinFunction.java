package DalveVo;

/**
 * MIN: the lowest of the values that are not NULL, in the engine's value order; NULL when there is none.
 */
class MinFunction extends AggregateFunction {
    MinFunction(boolean hasSourceTable) {
        this("MIN", hasSourceTable);
    }

    protected MinFunction(String name, boolean hasSourceTable) {
        super(name, -99, 1, 1, hasSourceTable);
    }

    /** Whether a value replaces the one kept, by the sign of their comparison. */
    protected boolean replaces(int comparison) {
        return comparison < 0;
    }

    @Override
    Object start() {
        // Null until a non-NULL value arrives.
        return null;
    }

    @Override
    Object add(Object state, Object value) {
        if (value == null) {
            return state;
        }
        // The first non-NULL value starts the result; only a strict comparison replaces it, so
        // ties keep the earlier value.
        return state == null || replaces(ValueHolder2.compare(ValueHolder2.of(value, -99), ValueHolder2.of(state, -99))) ? value : state;
    }

    @Override
    Object finish(Object state) {
        return state;
    }
}
