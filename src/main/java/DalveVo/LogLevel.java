package DalveVo;

/**
 * How important a logged message is.
 */
public enum LogLevel {
    /**
     * Declaration order fixes each constant's ordinal.
     */
    INFO, WARNING, ACTION
}
