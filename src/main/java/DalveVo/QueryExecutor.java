/*
 * Opens a statement and a result set from a QueryFactory for one connection and context, keeping
 * both so that close can release them. close shuts the result set before the statement and ignores
 * failures of either.
 */
package DalveVo;

public class QueryExecutor
{
  private final ConnectionHandle2 connection;
  private final QueryContext context;
  private Statement2 statement;
  private ResultSet2 resultSet;

  public QueryExecutor(ConnectionHandle2 connection, QueryContext context)
  {
    this.connection = connection;
    this.context = context;
  }

  public ResultSet2 open(QueryFactory factory) throws Exception
  {
    statement = factory.createStatement(new ResultSetRequest(connection, 1));
    resultSet = factory.openResultSet(statement, context, 0);

    return resultSet;
  }

  public void close()
  {
    if (resultSet != null)
    {
      try
      {
        resultSet.close();
      }
      catch (Exception ex)
      {
        // ignore
      }
    }

    if (statement != null)
    {
      try
      {
        statement.close();
      }
      catch (Exception ex)
      {
        // ignore
      }
    }
  }
}
