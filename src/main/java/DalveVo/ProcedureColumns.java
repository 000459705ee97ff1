/*
 * Row list of procedure parameter descriptions, each a ColumnInfo, with typed getters by position
 * and lookup by parameter name and optional procedure name. Its comparator orders rows according
 * to sortMode. Error messages name the procedure of the first row when the list is not empty.
 */
package DalveVo;

public class ProcedureColumns extends BaseRowList 
{
	/**
	 * 1, the default, sorts by column name; 2 sorts by procedure name, then ordinal; any other
	 * value behaves like 1.
	 */
	private int sortMode;
	
	public ProcedureColumns() {
		this( new ColumnInfo[0]);
	}
	
	public ProcedureColumns( ColumnInfo[] columns) {
		super( columns);
		sortMode = 1;
	}
	
	public ColumnInfo getParameter( int column) throws MetadataException {
		return (ColumnInfo) getAt( column);
	}
	
	public String getCatalogNameAt(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getCatalogName();
	}
	
	/**
	 * Reads the same field as getCatalogNameAt.
	 */
	public String getCatalogName( int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getCatalogName();
	}

	public String getSchemaName(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getSchemaName();
	}

	public String getProcedureName(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getProcedureName();
	}
	
	public String getColumnName(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getColumnName();
	}
	
	public int getDataType(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getDataType();
	}

	public int getPrecision(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getPrecision();
	}

	public boolean isNullable(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).isNullable();
	}
	
	public int getDirection(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getDirection();
	}
	
	public int getOrdinal(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getOrdinal();
	}
	
	public int getNullable(int column) throws MetadataException {
		return ((ColumnInfo) getAt( column)).getNullable();
	}
	
	@Override
	public String getValue( int column, String attribute) throws MetadataException {
		return (((ColumnInfo) getAt( column)).getValue(attribute));
	}
	
	@Override
	public String getValueByName(String name, String field) throws MetadataException {
		return (((ColumnInfo) findByName(name)).getValue(field));
	}

	@Override
	protected void raiseNameError(String paramName) throws MetadataException
	{
		// The procedure name is taken from row 0, so only a non-empty list can name a procedure;
		// an empty list gets the shorter message.
		if( size() > 0)
			throw ErrorFactory.create( ErrorCategory.CORE, "Invalid parameter name '{0}' for procedure '{1}'",
					new Object[] {paramName, getProcedureName(0)});
		else
			throw ErrorFactory.create( ErrorCategory.CORE, "Invalid parameter name '{0}'.",
					new Object[] {paramName});
	}

	@Override
	protected void raiseIndexError(int index) throws MetadataException
	{
		if( size() > 0)
			throw ErrorFactory.create( ErrorCategory.CORE, "Invalid parameter index [{0}] for procedure '{1}'.",
					index, getProcedureName(0));
		else
			throw ErrorFactory.create( ErrorCategory.CORE, "Invalid parameter index [{0}].", index);
	}

	@Override
	protected String getFieldValue(Object obj, String name) 
	{
		return getFieldValue( (ColumnInfo) obj, name);
	}

	/**
	 * Matches the field name ignoring case. Direction is returned as its decimal text, and any
	 * unrecognised name falls back to the procedure name.
	 */
	protected String getFieldValue(ColumnInfo item, String name) 
	{
		if( MapUtil.equalsIgnoreCase( "CatalogName", name))
			return item.getCatalogName();
		else if( MapUtil.equalsIgnoreCase( "SchemaName", name))
			return item.getSchemaName();
		else if( MapUtil.equalsIgnoreCase( "ProcedureName", name))
			return item.getProcedureName();
		else if( MapUtil.equalsIgnoreCase( "ColumnName", name))
			return item.getColumnName();
		else if( MapUtil.equalsIgnoreCase( "Direction", name))
			return item.getDirection() + "";
		
		return item.getProcedureName();
	}

	public int getColumnIndex(String columnName) {
		// A null procedure name lets findColumnIndex match the column in any procedure.
		return findColumnIndex((String) null, columnName);
	}

	/**
	 * Returns the first index whose column name equals columnName ignoring case, with procName
	 * checked only when it is not empty; a null columnName never matches. The result is -1 when
	 * nothing matches or when reading a row throws.
	 */
	public int findColumnIndex(String procName, String columnName) {
		try {			
			for( int i=0; i<size(); i++)
			{
				ColumnInfo col = (ColumnInfo) getAt( i);
				if( ( MapUtil.isEmpty( procName) || procName.equalsIgnoreCase( col.getProcedureName())) &&
						columnName != null && columnName.equalsIgnoreCase( col.getColumnName()))
					return i;
			}
		}
		catch( Exception ex) { }
		
		return -1;
	}

	@Override
	protected String columnNameOf(Object obj) {
		return columnNameOf( (ColumnInfo) obj);
	}

	protected String columnNameOf(ColumnInfo col) {
		return col.getColumnName();
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareColumns( (ColumnInfo) o1, (ColumnInfo) o2);
	}

	/**
	 * Null rows sort before non-null ones, and two nulls are equal. Example in mode 2: for the
	 * same procedure with ordinals 3 and 1, the result is 3 - 1 = 2, so the first row sorts after
	 * the second.
	 */
	public int compareColumns(ColumnInfo param1, ColumnInfo param2) 
	{
		if( param1 != null)
		{
			if( param2 != null)
			{
				if( sortMode == 2)
				{
					int ret = compareStrings( param1.getProcedureName(), param2.getProcedureName());
					if( ret == 0)
						ret = param1.getOrdinal() - param2.getOrdinal();
					return ret;
				}
				else
					return compareStrings( param1.getColumnName(), param2.getColumnName());
			}

			return 1;
		}

		if( param2 != null)
			return -1;

		return 0;
	}

	public ColumnInfo[] toArray() {
		// Copies the current rows, in list order, into a new ColumnInfo array.
		return (ColumnInfo[]) items.toArray( new ColumnInfo[items.size()]);
	}

	public void setSortMode( int value) {
		sortMode = value;
	}
}
