package DalveVo;

/**
 * An evaluable expression: resolved once against the query's context, then evaluated per row to
 * a Value. Operands (columns, literals, parameters) are ResolvableExpressions; conditions are
 * JoinConditions; operators on one value are UnaryOperatorExpressions.
 */
interface Expression extends Node {
    /** Reads what the expression needs from the context (parameter values, converters). */
    void resolve(ResolveContext context) throws Exception;

    /** The value for the given row. */
    Value fetchValue(RowSource row) throws Exception;

    /** The result column the expression gives at a position of a result. */
    ColumnDescriptor describe(int index, int label);

    /** A name-like key: two expressions with different keys differ. */
    String getKey();

    /** The SQL type of the result, -99 when not known. */
    default int getResultType() {
        // Returning -99 leaves the type open; an override that knows it returns the SQL type
        // instead.
        return -99;
    }

    /**
     * Flag defaults: every one false except isNullable and isSelectable; an implementation
     * overrides only what applies to it.
     */
    default boolean isNullable() {
        return true;
    }

    default boolean isOrdered() {
        return false;
    }

    default boolean isGrouped() {
        return false;
    }

    default boolean isAggregate() {
        return false;
    }

    default boolean isDistinct() {
        return false;
    }

    default boolean isSelectable() {
        return true;
    }

    default boolean isHidden() {
        return false;
    }

    default boolean isDeleted() {
        return false;
    }

    /** The expression's position among those it was listed with; -1 when it has none. */
    default int getOrdinal() {
        return -1;
    }

    /** Sets the slot a computed value is kept in; an expression without one has nothing to set. */
    default void setTempIndex(int index) {
    }

    /** Puts replacement where the operand old was; an expression without operands has none. */
    default void replace(ResolvableExpression old, ResolvableExpression replacement) {
    }

    /** Whether the expression reads columns of an enclosing query. */
    default boolean dependsOnOuterQuery() {
        // An expression that reads an enclosing query's columns has to override this false.
        return false;
    }
}
