/*
 * Base for builders that turn column names and values into SQL statement trees over one table, and
 * read typed values back from result rows with fallbacks. A subclass must call init first: it
 * stores the table, creates the parameter row list and builds the stored insert and delete
 * queries. Until then getInsertQuery and getDeleteQuery wrap null. The build methods create a
 * fresh statement on each call. filterRows and collectMatches pick rows whose names appear as
 * constants in a filter's comparisons, and checkExpired applies the cacheAge given to setCacheAge.
 */
package DalveVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

abstract class BaseQueryBuilder
{
	protected final String version = DriverConfig.getDriverInfo("Version");
	protected final String edition = DriverConfig.getDriverInfo("Edition");

	protected TableRef table;
	protected NodeList<QueryParameter> rows;

	protected DeleteStatement deleteQuery;
	protected InsertQuery insertQuery;
	
	/**
	 * Maximum age in milliseconds of a cached timestamp; zero or a negative value switches the
	 * check in checkExpired off.
	 */
	protected long cacheAge;
	
	protected BaseQueryBuilder()
	{ }
	
	public void setCacheAge( long millis)
	{
		cacheAge = millis;
	}

	public TableRef getTable()
	{
		return table;
	}
	
	public QueryExecutor getInsertQuery()
	{
		return new QueryExecutor( new ConnectionHandle2( insertQuery), new QueryContext());
	}
	
	public QueryExecutor getDeleteQuery()
	{
		return new QueryExecutor( new ConnectionHandle2( deleteQuery), new QueryContext());
	}
	
	/**
	 * names and values are parallel by index, so names[i] is compared with values[i] and values
	 * must be at least as long as names. A String value becomes a string constant and an Owner
	 * value is used as the expression itself. Any other value, including null, adds no condition.
	 * All conditions are joined with AND, and each order column sorts ascending.
	 */
	protected SelectStatement buildSelectQuery( String[] fields, String[] names, Object[] values, String[] orderNames)
	{
		SelectStatement query = new SelectStatement( null);
		query.setFrom( table);
		
		NodeList columns = new NodeList<>( fields.length);
		for( int i=0; i<fields.length; i++)
			columns.add( new ColumnReference( fields[i]));
		
		query.setColumns( columns);
		if( names != null && names.length > 0)
		{
			List list = new ArrayList<>();
			for( int i=0; i<names.length; i++) {
				Object val = values[i];
				if( val instanceof String )
					list.add( new Comparison( new ColumnReference( names[i]),
						ComparisonOperator.EQUAL, new Constant( ValueType.STRING, (String) val) ) );

				else if( val instanceof Owner )
					list.add( new Comparison( new ColumnReference( names[i]),
						ComparisonOperator.EQUAL, (Owner) val) );
			}
			
			query.setWhere( SqlJunction.combine( list, LogicalOperator.And));
		}
		
		if( orderNames != null && orderNames.length > 0)
		{
			NodeList list = new NodeList<>();
			for( int i=0; i<orderNames.length; i++)
				list.add( new OrderByItem( new ColumnReference( orderNames[i]), SortDirection.Asc, false, false));
			
			query.setOrderBy( list);
		}
		
		return query;
	}
	
	/**
	 * Uses the same WHERE rule as buildSelectQuery; with no names the statement gets no WHERE
	 * clause and so covers the whole table.
	 */
	protected DeleteStatement buildDeleteQuery( String[] names, Object[] values)
	{
		DeleteStatement query = new DeleteStatement( null);
		query.setTable( table);
		if( names != null && names.length > 0)
		{
			List list = new ArrayList<>();
			for( int i=0; i<names.length; i++) {
				Object val = values[i];
				if( val instanceof String )
					list.add( new Comparison( new ColumnReference( names[i]),
						ComparisonOperator.EQUAL, new Constant( ValueType.STRING, (String) val) ) );

				else if( val instanceof Owner )
					list.add( new Comparison( new ColumnReference( names[i]),
						ComparisonOperator.EQUAL, (Owner) val) );
			}
			
			query.setWhere( SqlJunction.combine( list, LogicalOperator.And));
		}
		
		return query;
	}

	/**
	 * Pairs each name with its value: null becomes a NULL constant, a String becomes a string
	 * constant and a Constant is used as is. A value of any other type is left out of the list.
	 */
	protected InsertStatement buildInsertRow( String[] names, Object[] values) 
	{
		InsertStatement row = new InsertStatement( null);
		row.setTable( table);
		NodeList list = new NodeList<>( names.length);
		for( int i=0; i<names.length; i++) {
			Object val = values[i];
			if( val == null )
				list.add( new ColumnReference( names[i], Constant.nullValue()) );

			else if( val instanceof String )
				list.add( new ColumnReference( names[i], new Constant( ValueType.STRING, (String) val)) );

			else if( val instanceof Constant )
				list.add( new ColumnReference( names[i], (Constant) val));
		}

		row.setValues( list);
		return row;
	}
	
	protected QueryParameter createParameter( String name, String type, String value)
	{
		QueryParameter row = new QueryParameter();
		row.name = name;
		row.type = type;
		row.value = value;
		return row;
	}
	
	/**
	 * The value is cast to String, so the VARCHAR read must yield a String or null; null gives
	 * defaultValue.
	 */
	protected String readString( ResultSet2 rows, int index, String defaultValue) throws Exception
	{
		String value = (String) rows.getValue( index, Types.VARCHAR);
		if( value == null)
			value = defaultValue;
		
		return value;
	}
	
	protected boolean readBoolean( ResultSet2 rows, int index, boolean defaultValue) throws Exception
	{
		Object obj = rows.getValue( index, Types.BOOLEAN);
		if( obj == null)
			return defaultValue;
		
		return ((Boolean) obj).booleanValue();
	}
	
	protected int readInt( ResultSet2 rows, int index, int defaultValue) throws Exception
	{
		Object obj = rows.getValue( index, Types.INTEGER);
		if( obj == null)
			return defaultValue;
		
		return ((Integer) obj).intValue();
	}
	
	/**
	 * Only DateTimeValue stamps are checked, and other objects pass. Example: stamp 1000, cacheAge
	 * 500 and now 1600 give 1500 < 1600, so the expired error is thrown; at now 1500 it is not.
	 */
	protected void checkExpired( Object obj) throws MetadataException
	{
		if( cacheAge <= 0)
			return;

		if( obj instanceof DateTimeValue)
		{
			long now = DateTimeValue.now().getTime();
			if( ((DateTimeValue) obj).getTime() + cacheAge < now)
				throw ExceptionUtil.wrap( new IdcrlException( ErrorCategory.METADATA, "Cache is expired"));
		}
	}
	
	/**
	 * A missing filter or WHERE clause yields an empty list, not all rows.
	 */
	protected QueryContext filterRows( SelectStatement filter, QueryContext rows)
	{
		if( filter == null || filter.getWhere() == null)
			return new QueryContext( 0);
		
		QueryContext list = new QueryContext();
		collectMatches( filter.getWhere(), rows, list);
		return list;
	}
	
	protected void collectMatches( Owner exp, QueryContext rows, QueryContext results)
	{
		if( exp instanceof SqlJunction)
		{
			SqlJunction con = (SqlJunction) exp;
			collectMatches( con.getLeft(), rows, results);
			collectMatches( con.getRight(), rows, results);
		}
		else if( exp instanceof Comparison)
		{
			Comparison compare = (Comparison) exp;
			if( compare.getRight() instanceof Constant)
			{
				String value = ((Constant) compare.getRight()).getText();
				if( !MapUtil.isEmpty( value) && value.charAt(0) == '@')
					value = value.substring(1);
				
				for( int i=0; i<rows.size(); i++)
				{
					if( MapUtil.equalsIgnoreCase( value, rows.get( i).getName()))
					{
						results.add( rows.get( i));
						break;
					}
				}
			}
			else if( compare.getRight() instanceof ValueList)
			{
				Owner[] children = ((ValueList) compare.getRight()).getItems();
				for( int j=0; j<children.length; j++)
				{
					if( !( children[j] instanceof Constant))
						continue;
					
					String value = ((Constant) children[j]).getText();
					if( !MapUtil.isEmpty( value) && value.charAt(0) == '@')
						value = value.substring(1);

					for( int i=0; i<rows.size(); i++)
					{
						if( MapUtil.equalsIgnoreCase( value, rows.get( i).getName()))
						{
							results.add( rows.get( i));
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * The table and rows must be set before the two private helpers run, because both helpers read
	 * them.
	 */
	protected final void init( TableRef table, int rowsSize)
	{
		this.table = table;
		
		rows = new NodeList<>( rowsSize);
		insertQuery = newInsertQuery();
		deleteQuery = newDeleteQuery();
	}
	
	private InsertQuery newInsertQuery()
	{
		InsertQuery query = new InsertQuery( null);
		query.setTable( table);
		query.setParameters( rows);
		return query;
	}
	
	private DeleteStatement newDeleteQuery()
	{
		DeleteStatement query = new DeleteStatement( null);
		query.setTable( table);
		
		return query;
	}
}
