package DalveVo;

/**
 * A parameter of a statement: "@name", or "@1", "@2", ... for the positional "?" markers in order.
 */
class ParameterRef extends Constant {
    /**
     * Passes no value reader and keeps the position, unlike a literal Constant.
     */
    ParameterRef(String name, int position) {
        super(name, true, null, position);
    }
}
