package DalveVo;

/**
 * The clause of a statement a rewriter is in.
 */
enum ClauseType {
    /** The WHERE condition. */
    CRITERIA
}
