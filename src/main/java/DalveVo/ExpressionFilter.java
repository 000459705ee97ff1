package DalveVo;

/**
 * Walks the syntax of a statement and offers each node to the hook of its kind: parameter markers,
 * column references, literal values, comparisons, IN lists and table sources. wrapResult walks the
 * statement of a query and gives the provider that runs it in its session.
 */
abstract class ExpressionFilter {
    public ResultProvider wrapResult(ProviderContext context) throws Exception {
        // The walk runs once, here, with a fresh FilterContext; what the hooks find stays in this
        // filter. The provider returned builds a new plan from the statement, session and context
        // of each query it is given.
        visit(context.getStatement(), new FilterContext());
        return query -> new Planner().create(query.getStatement(), query.getSession(), query.getContext());
    }

    /** Offers a node, then its children, to the hooks. */
    private void visit(Node node, FilterContext context) {
        if (node == null) {
            return;
        }
        // The hook's answer is not used, and children are walked whatever it returns, so nodes
        // nested under a rejected node still reach their hooks.
        accepts(node, context);
        // Null children marks a leaf.
        if (node.getChildren() != null) {
            for (Node child : node.getChildren()) {
                visit(child, context);
            }
        }
    }

    /** Whether the hook of the node's kind accepts it. */
    private boolean accepts(Node node, FilterContext context) {
        // Only the hook of the first matching kind is asked, in this order.
        if (node instanceof ParameterRef) {
            return acceptsMarker(node, context);
        }
        if (node instanceof ColumnReference) {
            ColumnReference reference = (ColumnReference) node;
            // && stops at the first failing test, so acceptsReference is asked only for references
            // that are eligible and not left out by either exclusion check.
            return isEligibleReference(reference) && !isExcludedReference(reference) && !excludesReference(reference, context)
                    && acceptsReference(reference, context);
        }
        if (node instanceof Constant) {
            return acceptsValue((Constant) node);
        }
        if (node instanceof Comparison) {
            return acceptsRange((Comparison) node, context);
        }
        if (node instanceof ValueList) {
            return acceptsMember((ValueList) node, context);
        }
        // A node of none of these kinds is not accepted.
        return node instanceof TableRef && acceptsTableSource((TableRef) node, context);
    }

    protected abstract boolean acceptsMarker(Node node, FilterContext context);

    /** Whether a column reference is of a kind the filter takes. */
    protected abstract boolean isEligibleReference(ColumnReference reference);

    /** Whether the filter leaves out a column reference whatever the walk. */
    protected abstract boolean isExcludedReference(ColumnReference reference);

    /** Whether the walk so far leaves out a column reference. */
    protected abstract boolean excludesReference(ColumnReference reference, FilterContext context);

    protected abstract boolean acceptsReference(ColumnReference reference, FilterContext context);

    protected abstract boolean acceptsValue(Constant value);

    protected abstract boolean acceptsRange(Comparison range, FilterContext context);

    protected abstract boolean acceptsMember(ValueList member, FilterContext context);

    protected abstract boolean acceptsTableSource(TableRef table, FilterContext context);

    /** Whether the rows of a table are what the filter looks for. */
    protected abstract boolean acceptsResult(TableRef table);
}
