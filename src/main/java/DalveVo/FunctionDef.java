package DalveVo;

/**
 * A function the engine knows: its name, where it runs, and the SQL type it returns.
 */
interface FunctionDef {
    /**
     * The name a provider matches when it looks the function up.
     */
    String getName();

    /** Whether the data source runs the function (it has no local body then). */
    boolean isServerSide();

    /** Whether only the data source can run the function. */
    boolean isServerOnly();

    /** The SQL type (java.sql.Types) of the result in a statement; -99 when the arguments decide it. */
    int getDataType(SqlStatement statement);
}
