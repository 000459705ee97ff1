package DalveVo;

/**
 * A function the data source runs, known by name and arity only: the engine has no body for it.
 */
class GenericFunction extends AbstractFunction {
    GenericFunction(String name, int dataType, int minArgs, int maxArgs) {
        this(name, dataType, minArgs, maxArgs, false);
    }

    /** @param aggregate whether the function aggregates the rows of a group */
    GenericFunction(String name, int dataType, int minArgs, int maxArgs, boolean aggregate) {
        super(name, dataType, minArgs, maxArgs, true);
    }

    /**
     * No local body exists, so evaluating here always fails; a call to this function has to run at
     * the data source.
     */
    @Override
    public Object evaluate(CallContext context, Object[] args) throws Exception {
        throw ErrorFactory.create(ErrorCategory.SQL, "The function {0} runs only at the data source.", getName());
    }
}
