package DalveVo;

/**
 * EXPR: an expression passed to the data source as it is written.
 */
class ExprFunction extends GenericFunction {
    /** @param serverSide whether the data source runs it: it always does */
    ExprFunction(boolean serverSide) {
        // serverSide is not passed on; every instance is built the same.
        super("EXPR", -99, 1, 1);
    }
}
