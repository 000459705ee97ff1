package DalveVo;

/**
 * A function over the rows of a group. The grouping operator keeps a state per group: start()
 * before the first row, add(state, value) for each row, finish(state) for the result. The value
 * is the argument's for the row (an Object[] of them when the call has several, as
 * STRING_AGG(text, separator)); for COUNT(*) the caller passes a value that is not NULL for each
 * row. add passes over NULL values itself, as SQL aggregates do.
 */
abstract class AggregateFunction extends AbstractFunction {
    /** @param hasSourceTable whether the query reads a table: the grouping operator runs it either way */
    protected AggregateFunction(String name, int dataType, int minArgs, int maxArgs, boolean hasSourceTable) {
        super(name, dataType, minArgs, maxArgs);
    }

    /** The state of a group before any row. */
    abstract Object start();

    /** The state after one more row; a NULL value leaves it as it was. */
    abstract Object add(Object state, Object value) throws Exception;

    /** The result for a group. */
    abstract Object finish(Object state) throws Exception;

    /** The aggregate over one row with these argument values: what a query without a table gives. */
    @Override
    public Object evaluate(CallContext context, Object[] args) throws Exception {
        checkArguments(args);
        // Runs one row through start, add and finish. One argument goes in bare, several as the
        // array, and none (null) as an empty array, matching what the grouping operator passes per
        // row.
        return finish(add(start(), args != null && args.length == 1 ? args[0] : args == null ? new Object[0] : args));
    }
}
