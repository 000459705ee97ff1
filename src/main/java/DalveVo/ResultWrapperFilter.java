/*
 * Expression filter that accepts only parameter-reference markers and refuses every column
 * reference, constant, range, table source and value-list member. While visiting tables it records
 * whether any matches QueryChecks.matches on catalog, schema and name, and wrapResult hands those
 * flags with the source to a FilteredResultProvider.
 */
package DalveVo;

class ResultWrapperFilter extends ExpressionFilter
{
    ResultProvider source;
    private boolean matched;
    private boolean firstPass = true;

    ResultWrapperFilter(ResultProvider source)
    {
        this.source = source;
    }

    @Override
    public ResultProvider wrapResult(ProviderContext context) throws Exception
    {
        ResultProvider target = super.wrapResult(context);
        // The flags are copied by value now, so wrapping before any table is visited passes
        // matched false and firstPass true, and later visits change nothing.
        return new FilteredResultProvider(this.source, target, this.matched, this.firstPass);
    }

    @Override
    protected boolean acceptsMarker(Node node, FilterContext context)
    {
        return node instanceof ParameterRef;
    }

    @Override
    protected boolean isEligibleReference(ColumnReference reference)
    {
        return false;
    }

    @Override
    protected boolean isExcludedReference(ColumnReference reference)
    {
        return false;
    }

    @Override
    protected boolean excludesReference(ColumnReference reference, FilterContext context)
    {
        return false;
    }

    @Override
    protected boolean acceptsReference(ColumnReference reference, FilterContext context)
    {
        return false;
    }

    @Override
    protected boolean acceptsValue(Constant value)
    {
        return false;
    }

    @Override
    protected boolean acceptsRange(Comparison range, FilterContext context)
    {
        return false;
    }

    @Override
    protected boolean acceptsTableSource(TableRef table, FilterContext context)
    {
        // The result is dropped: visiting only updates the flags, and the source is still refused.
        this.acceptsResult(table);
        return false;
    }

    @Override
    protected boolean acceptsMember(ValueList member, FilterContext context)
    {
        return false;
    }

    @Override
    protected boolean acceptsResult(TableRef table)
    {
        // Cleared on any call, even with a null table; matched only goes from false to true, so
        // one matching table suffices.
        this.firstPass = false;
        boolean res = table != null && QueryChecks.matches(table.getCatalog(), table.getSchema(), table.getName());
        if (res)
        {
            this.matched = true;
        }
        return res;
    }
}
