package DalveVo;

/**
 * Gives the rows of a query from one of two providers: from the source when the query names a
 * table the filter matched, or names no table at all; else from the target.
 */
class FilteredResultProvider implements ResultProvider {
    private final ResultProvider source;
    private final ResultProvider target;
    private final boolean matched;
    private final boolean noTable;

    /**
     * @param matched whether a table of the query matched
     * @param noTable whether the query names no table
     */
    FilteredResultProvider(ResultProvider source, ResultProvider target, boolean matched, boolean noTable) {
        this.source = source;
        this.target = target;
        this.matched = matched;
        this.noTable = noTable;
    }

    @Override
    public ResultSet2 open(ProviderContext context) throws Exception {
        // A query with no table goes to the source even though nothing matched. The choice is
        // fixed at construction, so every open of this provider goes to the same one.
        return (matched || noTable ? source : target).open(context);
    }
}
