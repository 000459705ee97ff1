package DalveVo;

/**
 * EXPR: an expression passed to the data source as it is written.
 */
class ExprFunction extends GenericFunction {
    private final boolean serverSide;

    /** @param serverSide whether the data source runs it */
    ExprFunction(boolean serverSide) {
        super("EXPR", -99, 1, 1);
        this.serverSide = serverSide;
    }

    @Override
    public boolean isServerSide() {
        return serverSide;
    }
}
