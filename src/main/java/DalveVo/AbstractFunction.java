package DalveVo;

/**
 * A function the engine runs itself: evaluate gets the values of the arguments (String, Number,
 * Boolean, DateTimeValue, byte[] or null for NULL) and returns the result as such a value, of the
 * SQL type the function is made with.
 */
abstract class AbstractFunction implements FunctionDef {
    /** The catalog's messages for a function that takes exactly that many arguments. */
    private static final String[] EXACT_COUNTS = {"No parameters are accepted.", "You must set one parameter.",
        "Two parameters are required.", "You must set three parameters.", "You must set four parameters.",
        "You must set five parameters.", null, "You must set seven parameters.", "Eight parameters are required."};

    private final String name;
    private final int dataType;
    private final int minArgs;
    private final int maxArgs;
    private final boolean serverSide;

    /**
     * @param dataType the SQL type of the result (java.sql.Types), -99 when the arguments decide it
     * @param minArgs the fewest arguments the function takes
     * @param maxArgs the most arguments the function takes
     */
    protected AbstractFunction(String name, int dataType, int minArgs, int maxArgs) {
        this(name, dataType, minArgs, maxArgs, false);
    }

    /** @param serverSide whether the data source runs the function */
    protected AbstractFunction(String name, int dataType, int minArgs, int maxArgs, boolean serverSide) {
        this.name = name;
        this.dataType = dataType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.serverSide = serverSide;
    }

    /** The result for the values of the arguments. */
    public abstract Object evaluate(CallContext context, Object[] args) throws Exception;

    /** Fails with the catalog's message when the number of arguments (null: none) is out of range. */
    protected void checkArguments(Object[] args) throws MetadataException {
        // A null argument array counts as zero arguments.
        int count = args == null ? 0 : args.length;
        if (count >= minArgs && count <= maxArgs) {
            return;
        }
        String message = "You must set {0} to {1} parameters.";
        // Index 6 holds no exact message, so a function taking exactly six arguments gets the
        // general range message.
        if (minArgs == maxArgs && minArgs < EXACT_COUNTS.length && EXACT_COUNTS[minArgs] != null) {
            message = EXACT_COUNTS[minArgs];
        } else if (maxArgs >= 255 && minArgs == 1) {
            message = "At least one parameter is required.";
        } else if (maxArgs >= 255 && minArgs == 2) {
            message = "You must set at least two parameters.";
        } else if (minArgs == 0 && maxArgs == 2) {
            message = "You must set two parameters.";
        } else if (minArgs == 0 && maxArgs == 3) {
            message = "You can set at most three parameters.";
        }
        // minArgs and maxArgs are passed for {0} and {1}, so a 1 to 3 range reads "You must set 1
        // to 3 parameters."
        throw MessageCatalog.formatWithType("Function", message, minArgs, maxArgs);
    }

    /** Whether an argument is NULL. */
    protected static boolean isNull(Object value) {
        return value == null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getDataType(SqlStatement statement) {
        // The statement is ignored; -99 is returned as it is when the arguments decide the type.
        return dataType;
    }

    @Override
    public boolean isServerSide() {
        return serverSide;
    }

    @Override
    public boolean isServerOnly() {
        // Never server-only, even when serverSide is set.
        return false;
    }
}
