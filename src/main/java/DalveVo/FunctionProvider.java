package DalveVo;

/**
 * Finds the definition of a function by name or for a call.
 */
interface FunctionProvider {
    /**
     * @param mode 1 built-in functions only, 2 source functions only, 0 the order sourceMode sets
     * @param sourceMode the SourceResolvesFunctions setting; null for the provider's own
     */
    FunctionDef lookupFunction(String name, int mode, String sourceMode);

    /** The definition a call runs with; null when none is known. */
    FunctionDef resolveFunction(FunctionCall call, boolean standalone) throws Exception;

    /** Whether the call is a function the source runs. */
    boolean isFunctionExpression(TableRef table, FunctionCall call, boolean standalone);
}
