package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call of the evaluable tree: per row its arguments are evaluated, their values given
 * to the function's evaluate, and the result held as a Value. An aggregate call is evaluated by
 * the grouping operator through startGroup, addRow and finishGroup instead; its value is then the
 * one finishGroup gave last.
 */
class FunctionCallExpression implements Expression {
    static {
        // Runs once, when the class is first initialized, so these functions are registered before
        // any call of this class is built.
        for (FunctionDef function : new FunctionDef[] {new AsciiFunction(), new Base64EncodeFunction(),
                new CurrentTimestampFunction(), new DateTimeFromPartsFunction(), new DateTruncFunction(), new DayFunction(),
                new DegreesFunction(), new FileModifiedTimeFunction(), new GetUtcDateFunction(), new ConditionalFunction(),
                new MathFunctionBase(), new CountFunction(true), new BigCountFunction(true), new SumFunction(true),
                new AvgFunction(true), new MinFunction(true), new MaxFunction(true), new StringAggFunction(true)}) {
            FunctionResolver.registerGlobalFunction(function);
        }
    }

    private final FunctionCall call;
    private final AbstractFunction function;
    private final List<Expression> arguments;
    private final TableRef source;
    private final SqlStatement statement;
    private ResolveContext context;
    /**
     * Null until the first finishGroup. From then on it holds the value of the group that ended
     * last.
     */
    private Value groupValue;

    /**
     * @param arguments the evaluable arguments, in the call's order; null where the call has none
     *        (CASE without an operand) or for the * of COUNT(*)
     * @param source the table the call is read for, null for none
     * @param statement the statement of the call
     */
    FunctionCallExpression(FunctionCall call, AbstractFunction function, List<Expression> arguments, TableRef source,
            SqlStatement statement) throws MetadataException {
        this.call = call;
        this.function = function;
        this.arguments = arguments;
        this.source = source;
        this.statement = statement;
        if (isAggregate()) {
            // Only the argument count is checked here, with an array of nulls of that size. A null
            // arguments list throws.
            function.checkArguments(new Object[arguments.size()]);
        }
    }

    /** The resolver of the engine's functions for a statement, the function classes registered in it. */
    static FunctionResolver resolverFor(ResolveContext context, SqlStatement statement) {
        FunctionResolver resolver = new FunctionResolver(context);
        // initialize runs before withContext binds the statement.
        resolver.initialize();
        return resolver.withContext(statement);
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
        // Kept for fetchValue, which gives it to the function on each row.
        this.context = context;
        for (Expression argument : arguments) {
            // Null entries (CASE without operand, the * of COUNT(*)) are left unresolved.
            if (argument != null) {
                argument.resolve(context);
            }
        }
    }

    /** The values of the arguments for a row; an argument that is absent is NULL. */
    private Object[] values(RowSource row) throws Exception {
        Object[] values = new Object[arguments.size()];
        for (int i = 0; i < values.length; i++) {
            Value value = arguments.get(i) == null ? null : arguments.get(i).fetchValue(row);
            // An SQL NULL becomes Java null: arguments NULL and 5 give {null, 5}.
            values[i] = value == null || value.isNull() ? null : value.getValue();
        }
        return values;
    }

    @Override
    public Value fetchValue(RowSource row) throws Exception {
        if (isAggregate()) {
            // Before any group has ended, fetchValue on an aggregate throws instead of evaluating
            // per row.
            if (groupValue != null) {
                return groupValue;
            }
            throw ErrorFactory.create(ErrorCategory.SQL, "The aggregate function {0} is computed only over groups of rows.", call.getName());
        }
        // A function that is not an aggregate is evaluated anew on every row.
        return ValueHolder2.of(function.evaluate(context, values(row)), getResultType());
    }

    @Override
    public boolean isAggregate() {
        return function instanceof AggregateFunction;
    }

    /** The state of an aggregate call before the first row of a group. */
    Object startGroup() {
        return ((AggregateFunction) function).start();
    }

    /** The state after a row of the group: COUNT(*) counts the row, other calls add their argument's value. */
    Object addRow(Object state, RowSource row) throws Exception {
        Object[] values = values(row);
        // One argument is passed bare, several as an array.
        Object value = values.length == 1 ? values[0] : values;
        // For COUNT(*), or a call with no arguments, the row is counted as TRUE. The length test
        // runs first, so get(0) is never called on an empty list.
        if (values.length == 0 || arguments.get(0) == null) {
            value = Boolean.TRUE;
        }
        return ((AggregateFunction) function).add(state, value);
    }

    /** The value of an aggregate call for its group, which fetchValue gives until the next group ends. */
    Value finishGroup(Object state) throws Exception {
        // Overwrites the previous group's value, and fetchValue gives this one from now on.
        groupValue = ValueHolder2.of(((AggregateFunction) function).finish(state), getResultType());
        return groupValue;
    }

    /** The type the call declares (CAST), else the function's, else that of the first argument that gives the result. */
    @Override
    public int getResultType() {
        // -99 is unknown at each step: the declared type first, then the function's.
        int type = call.getDataType() != -99 ? call.getDataType() : function.getDataType(statement);
        for (int i = 0; type == -99 && i < arguments.size(); i++) {
            // For CASE only positions that CaseFunction.isResult marks as results count, so the
            // WHEN conditions are skipped. An argument whose type is also -99 does not stop the
            // search.
            if (arguments.get(i) != null && (!(function instanceof CaseFunction) || CaseFunction.isResult(i, arguments.size()))) {
                type = arguments.get(i).getResultType();
            }
        }
        return type;
    }

    @Override
    public ColumnDescriptor describe(int index, int label) {
        // A call read for no table reports an empty table name.
        return ColumnDescriptor.computed(index, source == null ? "" : source.getName(), getName(), getResultType());
    }

    @Override
    public String getName() {
        return call.getName();
    }

    @Override
    public String getKey() {
        // Calls written alike share a key.
        return call.toString();
    }

    @Override
    public void replace(ResolvableExpression old, ResolvableExpression replacement) {
        // Arguments are matched by identity and replaced in place.
        arguments.replaceAll(a -> a == old ? replacement : a);
    }

    @Override
    public List<Node> getChildren() {
        // A copy; null arguments are in it as null.
        return new ArrayList<>(arguments);
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        // A replacement that is neither an Expression nor null is ignored, which keeps the cast
        // below valid.
        if (replacement instanceof Expression || replacement == null) {
            arguments.replaceAll(a -> a == child ? (Expression) replacement : a);
        }
    }
}
