package DalveVo;

/**
 * The connection settings the engine reads for function resolution; each is read under its name.
 */
enum ConnectionSetting {
    /** Whether built-in or source functions come first: WithoutPrecedence, Disable, FullFunction, UnregisteredFunction. */
    SourceResolvesFunctions,
    /** Whether the source takes function arguments from different tables. */
    SupportServerFuncWithSeparateParams,
    /** The comma-separated names of the functions the source runs. */
    ServerSideFunctions,
    /** Whether the source runs queries that read no table. */
    SupportNoTableQuery
}
