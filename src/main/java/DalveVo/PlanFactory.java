package DalveVo;

/**
 * Builds a result cursor for a parsed statement within the given connection context.
 */
public interface PlanFactory {
    ResultCursor<ResultRow> create(ParsedStatement statement, ConnectionContext context, ExecutionOptions options) throws Exception;
}
