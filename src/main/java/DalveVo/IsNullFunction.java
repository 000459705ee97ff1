package DalveVo;

/**
 * ISNULL(value, replacement): the value, or the replacement when the value is NULL.
 */
class IsNullFunction extends AbstractFunction {
    IsNullFunction() {
        // Without a flag the function is evaluated here, not by the data source.
        this(false);
    }

    /** @param serverSide whether the data source runs it */
    IsNullFunction(boolean serverSide) {
        super("ISNULL", -99, 2, 2, serverSide);
    }

    @Override
    public Object evaluate(CallContext context, Object[] args) throws Exception {
        checkArguments(args);
        // Only the first argument is tested; the replacement comes back as given, even when it is
        // NULL too.
        return isNull(args[0]) ? args[1] : args[0];
    }
}
