package DalveVo;

import java.util.List;

/**
 * The abstract sub-query class is a parent class of both scalar subquery and co-related subquery
 * 
 */
public abstract class AbstractSubQuery extends AliasedExpression
{
  /**
   * The database connection
   */
  private ConnectionHandle2 connection;

  /**
   * The parent query
   */
  private QuerySession parentQuery;

  /**
   * The execution context
   */
  private ResolveContext executionContext;

  /**
   * The result
   */
  private ValueNode cachedResult;

  /**
   * The column alias
   */
  private String alias;

  /**
   * The reusable flag
   */
  private boolean reuseResult;

  /**
   * The co-related sub-query flag
   */
  private boolean correlated;

  /**
   * The statement of the last executed sub-query
   */
  private SqlStatement subQuery;

  /**
   * Specify if the sub-query should be kept open
   *
   * @return <code>true</code> if it should be kept open
   */
  public boolean isKeepOpen()
  {
    // Subclasses return true to stop evaluate from releasing the result set.
    return false;
  }

  /**
   * Construct the abstract sub query
   *
   * @param context the database connection
   * @param _alias the alias of the sub query
   * @param _expr the sub query to generate
   * @param _correlated the correlated sub query flag
   * @param _reuse the reused flag
   * @param _parent the parent query
   * @param executionContext the execution context
   */
  AbstractSubQuery(ConnectionHandle2 context, String _alias, Expression _expr, boolean _correlated, boolean _reuse, QuerySession _parent, ResolveContext executionContext)
  {
    super(context, _expr, _alias, _alias);
    connection = context;
    // walk up to the nearest enclosing query processor
    QueryFactory rootQuery = _parent.getOwnerQuery();
    // A failure while walking up is ignored; the loop result so far is kept.
    try
    {
      while (rootQuery != null && !(rootQuery instanceof QuerySession))
      {
        rootQuery = rootQuery.getParentQuery();
      }
    }
    catch (Exception e)
    {
    }

    // Falls back to the given parent when no enclosing QueryProcessor was found.
    this.parentQuery = (rootQuery == null) ? _parent : (QuerySession)rootQuery;
    this.executionContext = executionContext;
    this.alias = _alias;
    this.reuseResult = _reuse;
    this.correlated = _correlated;
  }

  /**
   * Create the row iterator to return from this sub-query
   */
  protected abstract RowIterator createIterator(ConnectionHandle2 _connection, String _alias, Expression expr, boolean _correlated, QuerySession _parent, ResolveContext executionContext)
    throws Exception;

  /**
   * Check if the execution result is valid or not
   */
  protected abstract boolean isSupportedResult(ResultSet2 result) throws Exception;

  /**
   * Build the result
   */
  protected abstract ValueNode buildResult(ResultSet2 resultSet) throws Exception;

  /**
   * Create an empty row
   * 
   * @param position the position
   * @param dataType the data type
   * @return the row descriptor
   */
  private ColumnDescriptor createEmptyRow(int position, int dataType)
  {
    // Column with no catalog or schema, the table name and the alias as names, and a fixed size of
    // 2000.
    return new ColumnDescriptor(position, "", "", getTableName(), getTableName(), alias, alias, dataType, 0, 2000, 0, 0, false, false, false, true, true, false, false, (String)null, (String)null, null);
  }

  /**
   * <p>
   * Get the row if it exists otherwise create empty
   * </p>
   *
   * @param position the column position
   * @param binding the binding
   * @return the row
   */
  protected ColumnDescriptor getRowOrEmpty(int position, Binding binding)
  {
    if (binding == null)
    {
      // Type 12 is used for unbound columns regardless of the requested type.
      return createEmptyRow(position, 12);
    }
    return createRow(position, binding, alias);
  }

  /**
   * <p>
   * Create a row
   * </p>
   *
   * @param position the column position
   * @param b the binding
   * @param aliasOrName the alias or name
   * @return a row descriptor
   */
  protected ColumnDescriptor createRow(int position, Binding b, String aliasOrName)
  {
    // Blank catalog or schema names become empty strings.
    return ColumnDescriptor.create(position, ValueUtil.isEmpty(b.getCatalogName()) ? "" : b.getCatalogName(), ValueUtil.isEmpty(b.getSchemaName()) ? "" : b
                                         .getSchemaName(), aliasOrName, aliasOrName, b);
  }

  /**
   * <p>
   * Create an empty row, but with default type for data type
   * </p>
   *
   * @param position the column position
   * @return a row descriptor
   */
  protected ColumnDescriptor createDefaultRow(int position, int dataType)
    throws Exception
  {
    // The requested dataType is not used; the row always uses type 12.
    return createEmptyRow(position, 12);
  }

  /**
   * <p>
   * Build the sub-query
   * </p>
   *
   * @param queryBlock the query block
   * @param subQueryLocal the sub-query scope
   * @throws Exception
   */
  protected PreparedQuery buildQuery(SelectStatement queryBlock, QueryContext subQueryLocal) throws Exception
  {
    return (PreparedQuery) parentQuery.createQuery(executionContext.getEnvironment(), new ConnectionHandle2(queryBlock), null, subQueryLocal);
  }

  /**
   * Flag if we should refresh the current query
   * 
   * @param refresh the refresh flag
   * @return <code>true</code> to refresh
   */
  protected boolean shouldRefresh(boolean refresh)
  {
    return false;
  }

  /**
   * Execute the subquery
   * 
   * @param refresh <code>true</code> indicate we need a refresh
   * @param queryLimit the query limit
   * @return the result set
   * @throws Exception
   */
  protected ResultSet2 executeSubQuery(boolean refresh, int queryLimit) throws Exception
  {
    PreparedQuery query = buildSubQuery();
    // Keeps the statement so log and error messages can show the SQL actually run.
    this.subQuery = query.getStatement();

    SessionEnvironment.progressFor(executionContext.getEnvironment())
      .log(ProgressMessage.of("Preparing to execute correlated or scalar sub-query:\n\t" + subQuery), LogLevel.INFO);

    ResultSet2 result = parentQuery.openResultSet(query, query.getValues(), queryLimit);
    // Results the subclass rejects become an error carrying the formatted SQL.
    if (!checkSupported(result))
    {
      throw ExceptionUtil.wrap(new IdcrlException("Unsupported or wrong sub-query: " + subQuery));
    }
    return result;
  }

  /**
   * @return the executionContext
   */
  protected ResolveContext getExecutionContext()
  {
    return executionContext;
  }

  /**
   * Evaluate the sub-query and cache its result
   * 
   * @param refresh flag if need to re-query it
   * @return the evaluated result from the subquery
   */
  protected ValueNode evaluate(boolean refresh) throws Exception
  {
    // With the base shouldRefresh always false, any cached result is returned until reset or
    // evaluateRow clears it.
    if ((cachedResult != null) && !shouldRefresh(refresh))
    {
      return cachedResult;
    }

    // Discard the last fetched result
    cachedResult = null;

    ResultSet2 result = null;
    try
    {
      result = executeSubQuery(refresh, executionContext.getQueryLimit());
      cachedResult = materialize(result);
      return cachedResult;
    }
    finally
    {
      // Released even on failure, unless the subclass asks to keep it open.
      if ((result != null) && !(isKeepOpen()))
      {
        result.close();
      }
    }
  }

  /**
   * Get the size of the cached result
   * 
   * @return the size, or -99 if nothing is cached
   */
  @Override
  public int getSize()
  {
    // -99 marks that nothing has been evaluated or the cache was cleared.
    return (cachedResult == null) ? -99 : cachedResult.getSize();
  }

  /**
   * Check if this sub-query is correlated
   *
   * @return <code>true</code> if the expression or this sub-query is correlated
   */
  @Override
  public boolean isCorrelated()
  {
    return (((getExpression() != null) && (getExpression().dependsOnOuterQuery())) || (correlated));
  }

  /**
   * Rewrite expression in columns, qualifies and tables
   * 
   * @param from the from expression
   * @param to the to expression
   */
  @Override
  public void replaceExpression(Node from, Node to)
  {
    // Nothing to do here
  }

  /**
   * <p>
   * Get a list of all the expressions that make up the condition
   * </p>
   *
   * @return always null
   */
  @Override
  public List<Node> getConditionExpressions()
  {
    return null;
  }

  /**
   * @return always <code>true</code>
   */
  @Override
  public boolean isWildcard()
  {
    return true;
  }

  @Override
  public int compareWith(ValueNode other, ResolveContext context)
  {

    try
    {
      // Two sub-queries are equal only when they share a node id; anything else orders as -1,
      // never +1.
      return ((other instanceof AbstractSubQuery) && (getNodeId() == ((AbstractSubQuery)other).getNodeId())) ? 0 : -1;
    }
    catch (Exception e)
    {
      return -1;
    }
  }

  /**
   * Reset sub query
   */
  @Override
  public void reset() throws Exception
  {
    this.cachedResult = null;
  }

  @Override
  public void prepare(ResolveContext context)
    throws Exception
  {
  }

  @Override
  public ValueNode evaluateRow(RowSource rowSource) throws Exception
  {
    // Without reuse the result is recomputed for every row, as needed when it depends on the outer
    // row.
    if (!reuseResult)
    {
      this.cachedResult = null;
    }

    return evaluate(false);
  }

  @Override
  public ValueNode evaluateCurrentRow(RowSource rowSource) throws Exception
  {
    return evaluateRow(rowSource);
  }

  /**
   * Find the row iterator for this sub-query
   * 
   * @return the row iterator
   * @throws Exception
   */
  @Override
  protected RowIterator getIterator() throws Exception
  {
    return createIterator(connection, alias, getExpression(), correlated, parentQuery, executionContext);
  }

  /**
   * Build a default row if we know the position and the column type
   * 
   * @return a default row
   */
  @Override
  public ColumnDescriptor describeColumn(int position, int dataType)
  {
    ColumnDescriptor row = null;
    try
    {
      row = createDefaultRow(position, dataType);
    }
    catch (Exception e)
    {
    }

    // Any failure in createDefaultRow falls back to an empty type-12 row.
    return (row == null) ? createEmptyRow(position, 12) : row;
  }

  /**
   * Build the sub-query, a.k.a. the queryBlock
   * 
   * @return the query block
   */
  private PreparedQuery buildSubQuery() throws Exception
  {
    return buildQuery((SelectStatement) connection.getStatement(), null);
  }

  /**
   * Check if the execution result is valid or not
   */
  private boolean checkSupported(ResultSet2 result) throws Exception
  {
    return isSupportedResult(result);
  }

  /**
   * Build the result
   */
  private ValueNode materialize(ResultSet2 resultSet)
    throws Exception
  {
    return buildResult(resultSet);
  }
}
