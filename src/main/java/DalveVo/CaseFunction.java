package DalveVo;

/**
 * CASE: the arguments are [operand or NULL, when1, then1, ..., whenN, thenN, else]. Without an
 * operand the first TRUE when gives its then; with one, the first when equal to the operand. When
 * none matches the result is the else value, or NULL when there is none.
 */
class CaseFunction extends AbstractFunction {
    CaseFunction() {
        this(false);
    }

    /** @param serverSide whether the data source runs it */
    CaseFunction(boolean serverSide) {
        // At least 3 arguments (operand, one when, one then) and at most 1000.
        super("CASE", -99, 3, 1000, serverSide);
    }

    /** Whether the argument at index gives the result (a then or the else) in a call with count arguments. */
    static boolean isResult(int index, int count) {
        // Index 0 is the operand and odd indices are whens; even ones from 2 are thens, and the
        // last is the else when the count is even. For 6 arguments: 2, 4 and 5.
        return index >= 2 && (index % 2 == 0 || index == count - 1);
    }

    @Override
    public Object evaluate(CallContext context, Object[] args) throws Exception {
        checkArguments(args);
        // 6 arguments give 2 pairs; the else, if any, is left out.
        int pairs = (args.length - 1) / 2;
        for (int i = 0; i < pairs; i++) {
            Object when = args[1 + 2 * i];
            // Without an operand, NULL and FALSE never match; with one, a NULL when never matches.
            boolean match = args[0] == null ? TriBool.of(ValueHolder2.of(when, -99)) == TriBool.TRUE
                    : when != null && ValueHolder2.compare(ValueHolder2.of(args[0], -99), ValueHolder2.of(when, -99)) == 0;
            if (match) {
                return args[2 + 2 * i];
            }
        }
        // An even count means an else is present.
        return args.length % 2 == 0 ? args[args.length - 1] : null;
    }
}
