package DalveVo;

/**
 * What a function is called with: the context of the query that evaluates the call.
 */
interface CallContext {
    /** The value of an engine setting of the connection, or defaultValue when it is not set. */
    String getString(ConnectionSetting setting, String defaultValue);
}
