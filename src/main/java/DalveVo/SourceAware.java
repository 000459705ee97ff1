package DalveVo;

/**
 * An expression that knows the table and join it was made for.
 */
interface SourceAware {
    /**
     * These are the join and table recorded when the expression was made.
     */
    JoinClause getJoin();

    TableRef getTable();
}
