package DalveVo;

/**
 * An evaluable condition (a WHERE or join condition): TRUE, FALSE or UNKNOWN per row. As an
 * expression its value is the matching boolean (NULL for UNKNOWN).
 */
abstract class JoinCondition implements Expression {
    private final Owner expression;
    private final boolean nullable;
    protected ResolveContext context;

    /**
     * @param expression the syntax the condition was made from
     * @param nullable whether the condition may be UNKNOWN
     */
    JoinCondition(Owner expression, boolean nullable) {
        this.expression = expression;
        this.nullable = nullable;
    }

    /** The syntax the condition was made from. */
    Owner getExpression() {
        return expression;
    }

    abstract TriBool evaluate(RowSource row) throws Exception;

    /** An expression taken as a condition. */
    static TriBool test(Expression expression, RowSource row) throws Exception {
        return expression instanceof JoinCondition ? ((JoinCondition) expression).evaluate(row)
                : TriBool.of(expression.fetchValue(row));
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
        this.context = context;
        for (Node child : getChildren()) {
            if (child != null) {
                ((Expression) child).resolve(context);
            }
        }
    }

    @Override
    public Value fetchValue(RowSource row) throws Exception {
        return evaluate(row).toValue();
    }

    @Override
    public String getName() {
        return expression instanceof SqlExpression ? ((SqlExpression) expression).getLabel() : String.valueOf(expression);
    }

    @Override
    public String getKey() {
        return String.valueOf(expression);
    }

    @Override
    public int getResultType() {
        return 16;
    }

    @Override
    public boolean isNullable() {
        return nullable;
    }

    @Override
    public ColumnDescriptor describe(int index, int label) {
        return ColumnDescriptor.computed(index, "", getName(), 16);
    }

    @Override
    public void onVisit(Visitor visitor) {
    }
}
