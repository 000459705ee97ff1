package DalveVo;

import java.sql.Types;

/**
 * A formatter of script values: evaluate(value, params) gives the value formatted; this base gives
 * it unchanged. As a function of the engine it is called by its class name, with the value and
 * then the parameters as arguments.
 */
class FunctionBase extends AbstractFunction {
    FunctionBase() {
        super(null, Types.VARCHAR, 1, 255);
    }

    /** The class name, as scripts and errors name the formatter. */
    @Override
    public String getName() {
        return MapUtil.nameOf(this);
    }

    /**
     * @param value the value to format
     * @param params the formatter's parameters
     */
    public String evaluate(String value, String[] params) throws MetadataException {
        return value;
    }

    @Override
    public Object evaluate(CallContext context, Object[] args) throws Exception {
        // checkArguments runs before args[0] and args.length - 1 are used.
        checkArguments(args);
        String[] params = new String[args.length - 1];
        for (int i = 0; i < params.length; i++) {
            // A NULL parameter is passed as null.
            params[i] = NumberConversion.asString(args[i + 1], null);
        }
        // The first argument is the value: a call with 'x', 'a' and 'b' runs evaluate("x", {"a",
        // "b"}).
        return evaluate(NumberConversion.asString(args[0], null), params);
    }
}
