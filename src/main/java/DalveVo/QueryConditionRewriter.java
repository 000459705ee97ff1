/*
 * Simplifies comparisons on columns whose metadata lists the values the column can hold, either by
 * respelling literals or by folding the condition to FALSE or IS NOT NULL. rewriteCondition lets
 * through only supported comparisons of a column reference with a literal. lookupValueSet then
 * ties the column to a single usable table, reads and parses its value list, and caches the
 * outcome per table and column. rewriteEquality, rewriteRange and rewriteIn decide the result
 * through matchValues or a comparison against the list's minimum or maximum. visitStatement saves
 * and restores the scope and the collected tables around each nested statement, so table lookups
 * always resolve against the statement being visited.
 */
package DalveVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The query field used by findColumnTable and getTables is not declared here and comes from
 * ConditionRewriterBase.
 */
public class QueryConditionRewriter extends ConditionRewriterBase
{
	/**
	 * When this is null, findCandidateInfo returns null and no condition is rewritten.
	 */
	private final MetadataProvider connection;
	/**
	 * Passed to the comparator, and it also turns off the respelling of string literals in
	 * isCaseCompatible.
	 */
	private final boolean strictMode;
	private final ValueComparator comparator;

	/**
	 * Keyed by schema, catalog, table and column. A null value marks a column that was already
	 * tried and gave no usable list, so the lookup is not repeated.
	 */
	private final HashMap<String, ValueSet> valueSetCache;

	/**
	 * Replaced while a nested statement is visited and restored afterwards.
	 */
	private TableScope currentTable;
	/**
	 * Tables of the statement currently being visited; set to null on entry so that getTables
	 * collects them again for that statement.
	 */
	private NodeList<TableRef> cachedTables;

	public QueryConditionRewriter(MetadataProvider connection, boolean strictMode, TableScope currentTable)
	{
		this.connection = connection;
		this.strictMode = strictMode;
		
		this.comparator = new ValueComparator(this.strictMode);

		this.valueSetCache = new HashMap<>();
		
		this.currentTable = currentTable;
	}
	
	@Override
	protected boolean visitStatement(SqlStatement statement) throws Exception
	{
		// Both fields are saved here and restored in the finally block, so a nested statement's
		// scope and tables do not carry over to the outer statement, even when the visit throws.
		NodeList savedTables = this.cachedTables;
		TableScope tempTable = this.currentTable;
		this.cachedTables = null;
		
		// Only a statement that differs from the scope's own statement opens a new scope; the
		// statement that owns the constructor's scope reuses it.
		if (statement != this.currentTable.getStatement())
		{
			this.currentTable = TableScope.enter(this.currentTable, statement);
		}
		
		try
		{
			return super.visitStatement(statement);
		}
		finally
		{
			this.currentTable = tempTable;
			this.cachedTables = savedTables;
		}
	}
	
	@Override
	protected Condition rewriteCondition(Condition condition) throws Exception
	{
		// Conditions on columns with a known list of values are simplified
		// against that list.

		// Only optimize comparisons, skip subquery conditions
		if (!(condition instanceof Comparison) || ((condition instanceof SubqueryComparison)))
		{
			return condition;
		}

		Comparison predicate = (Comparison)condition;
		
		Owner column = predicate.getLeft();
		
		// Only a column on the left side qualifies, so a reversed form such as 'x' = col is left
		// unchanged.
		if (!(column instanceof ColumnReference))
		{
			return condition;
		}
		
		ColumnReference columnRef = (ColumnReference)column;
		ComparisonOperator comparisonOp = predicate.getOperator();
		
		// Any other operator, such as IS_NOT, is left as it is.
		if (comparisonOp != ComparisonOperator.EQUAL && comparisonOp != ComparisonOperator.NOT_EQUAL &&
		    	    comparisonOp != ComparisonOperator.BIGGER && comparisonOp != ComparisonOperator.BIGGER_EQUAL &&
		    	    comparisonOp != ComparisonOperator.SMALLER && comparisonOp != ComparisonOperator.SMALLER_EQUAL &&
		    	    comparisonOp != ComparisonOperator.IN && comparisonOp != ComparisonOperator.NOT_IN)
		{
			return condition; // unsupported
		}
		
		// Done only after the cheap checks above, because it may query column metadata.
		ValueSet valueSet = lookupValueSet(columnRef);
		
		// no list of values is known for the column
		if (valueSet == null)
		{
			return condition;
		}

		switch (comparisonOp)
		{
		case EQUAL:
		case NOT_EQUAL:
			return rewriteEquality(predicate, valueSet);
		
		case BIGGER:
		case BIGGER_EQUAL:
		case SMALLER:
		case SMALLER_EQUAL:
			return rewriteRange(predicate, valueSet);
		
		case IN:
		case NOT_IN:
			return rewriteIn(predicate, valueSet);
		
		default:
			return condition;
		}
	}
 
	/**
	 * With the values Open,Closed, col = 'Pending' finds no match and becomes FALSE, while col <>
	 * 'Pending' becomes col IS NOT NULL.
	 */
	private Condition rewriteEquality(Comparison predicate, ValueSet valueSet)
	{
		// [column (= | <>) 'foo'] turns to [column (= | <>) 'matchingValue'] if possible
		
		ValueReader columnValue = extractColumnValue(predicate);
		
		if (columnValue == null)
		{
			return predicate;
		}
		
		MatchResult match = matchValues(columnValue, valueSet.values, null);
		
		// Only listed values can occur, so = can never hold, while <> holds for every row that is
		// not null.
		if (match.kind == MatchKind.NO_MATCH)
		{
			return (predicate.getOperator() == ComparisonOperator.NOT_EQUAL)
				? toIsNotNull(predicate)
				: Comparison.FALSE;
		}
		
		if (match.kind == MatchKind.MATCH)
		{
			// With one known value, a matching <> excludes the only possible value.
			if ((predicate.getOperator() == ComparisonOperator.NOT_EQUAL) && (valueSet.values.length == 1))
			{
				return Comparison.FALSE;
			}
			// When several entries matched, match.value is null and isCaseCompatible returns
			// false, so the predicate is kept; an UNKNOWN result also falls through unchanged.
			if (isCaseCompatible(match, columnValue, valueSet.columnType))
			{
				return withValue(predicate, (String) match.value.getObject());
			}
		}
		
		return predicate;
	}
	
	/**
	 * The literal is compared with the list maximum for > and >= and with the minimum for < and
	 * <=. For the values 1,5,9, col > 12 compares 9 with 12, gets LESS, fails >, and becomes
	 * FALSE; col > 3 gets GREATER and is kept.
	 */
	private Condition rewriteRange(Comparison predicate, ValueSet valueSet)
	{
		// [column (> | >= | < | <=) 'foo'] turns to FALSE
		// if no value of the list can satisfy it

		if (!isNumericType(valueSet.columnType) || ((valueSet.minValue == null) || (valueSet.maxValue == null)))
		{
			return predicate;
		}

		ValueReader columnValue = extractColumnValue(predicate);
		
		if (columnValue == null)
		{
			return predicate;
		}

		ComparisonOperator comparisonOp = predicate.getOperator();
		boolean useUpperBoundary = (comparisonOp == ComparisonOperator.BIGGER) || (comparisonOp == ComparisonOperator.BIGGER_EQUAL);
		ValueReader boundaryValue = useUpperBoundary ? valueSet.maxValue : valueSet.minValue;
		
		TypeComparator.Result comparisonResult = comparator.compare(boundaryValue, columnValue, -99);

		// When the result is undecided, the predicate is kept rather than folded to FALSE.
		if (comparisonResult == TypeComparator.Result.NOT_COMPARABLE)
		{
			return predicate;
		}
		
		return matchesOperator(comparisonOp, comparisonResult)
			? predicate
			: Comparison.FALSE;		
	}
	
	/**
	 * With the values A,B,C: col IN ('A','X') drops 'X' and becomes col IN ('A'); col NOT IN
	 * ('A','B','C') becomes FALSE; col NOT IN ('X') empties the list and becomes col IS NOT NULL.
	 */
	private Condition rewriteIn(Comparison predicate, ValueSet valueSet)
	{
		// [column (IN | NOT IN) (...)]: values that cannot occur are dropped and
		// matching values take the spelling of the value list;
		// NOT IN that lists every known value turns to FALSE;
		// an emptied IN list turns to FALSE, an emptied NOT IN list to IS NOT NULL

		if (!(predicate.getRight() instanceof ValueList))
		{
			return predicate;
		}

		Owner[] values = ((ValueList) predicate.getRight()).getItems();
		ArrayList valueList = new ArrayList();
		
		boolean unmatchedValueFound = false;
		boolean valuesChanged = false;
		
		boolean inOperator = (predicate.getOperator() != ComparisonOperator.NOT_IN);
		// Only NOT IN records which known values appear in the list, so it can detect the case
		// where every value is listed.
		boolean[] usedValues = !inOperator ? new boolean[valueSet.values.length] : null;
		
		for (int i = 0; i < values.length; i++)
		{
			Owner value = values[i];
			
			// Values that are not constants are kept and block the NOT IN fold to FALSE, because
			// their value is not known here.
			if (!(value instanceof Constant))
			{
				unmatchedValueFound = true;
				valueList.add(value);
				continue;
			}
			
			Constant constantValue = (Constant)value;
			
			// not a literal value
			if (!constantValue.isLiteral())
			{
				unmatchedValueFound = true;
				valueList.add(value);
				continue;
			}
		
			ValueReader columnValue = constantValue.getReader();
			
			// A NULL literal is kept and also blocks the fold, since it is never equal to any
			// listed value.
			if (columnValue.isNull())
			{
				// NULL literal
				unmatchedValueFound = true;
				valueList.add(constantValue);
				continue;
			}
			
			MatchResult match = matchValues(columnValue, valueSet.values, usedValues);
			
			if (match.kind == MatchKind.NO_MATCH)
			{
				// no match found for this value
				valuesChanged = true;
				// Dropping is correct for both IN and NOT IN, because the literal can never equal
				// a value the column holds.
				continue;
			}
			
			if (match.kind == MatchKind.MATCH)
			{
				// In non-strict mode, a single match with a different spelling replaces the
				// literal with the list's text.
				if (isCaseCompatible(match, columnValue, valueSet.columnType))
				{
					valuesChanged = true;
					value = withStringValue(constantValue, (String) match.value.getObject());
				}
			}
			else if (match.kind == MatchKind.UNKNOWN)
			{
				// the comparison is undecided, so the condition must not turn to FALSE
				unmatchedValueFound = true;
			}

			// Matched, multi-matched and UNKNOWN values are all kept, in their original order.
			valueList.add(value);
		}
	
		// rewrite [NOT IN ('c', 'd', ...)] to FALSE only when...
		//  - all known values are listed
		//  - every listed value could be compared
		if ((usedValues != null) && !unmatchedValueFound)
		{
			boolean allValuesUsed = true;
			
			for (int i = 0; i < usedValues.length; i++)
			{
				if (!usedValues[i])
				{
					allValuesUsed = false;
					break;
				}
			}
			
			if (allValuesUsed)
			{
				return Comparison.FALSE;
			}
		}
		
		// The original node is returned when no value was dropped or respelled.
		if (!valuesChanged)
		{
			return predicate;
		}
		
		if (valueList.size() == 0)
		{
			// no values left
			return inOperator
				? Comparison.FALSE
				: toIsNotNull(predicate);
		}
		
		// Only the list is replaced; the left side, operator, flags and position are copied from
		// the original predicate.
		ValueList collection = new ValueList((Owner[]) valueList.toArray(new Owner[0]));
		return new Comparison(predicate.getLeft(), predicate.getOperator(), predicate.getFlags(), collection, predicate.getPosition());
	}
	
	
	//
	// Values and value sets
	//
	
	private ValueSet lookupValueSet(ColumnReference column) throws Exception
	{
		// Returns null when the column cannot be tied to exactly one usable table.
		TableRef table = findColumnTable(column);
		
		if (table == null)
		{
			return null;
		}
		
		String key = buildCacheKey(table, column.getName());
		
		if (this.valueSetCache.containsKey(key))
		{
			return this.valueSetCache.get(key);
		}
		
		// The null placeholder is stored before any metadata query, so every early return below,
		// and an exception from getColumns, leaves a cached miss.
		this.valueSetCache.put(key, null);
		
		Binding info = findCandidateInfo(table, column);
		
		if (info == null)
		{
			return null;
		}
		
		int columnType = info.getDataType();
		boolean stringType = isStringType(columnType);
		
		if (!stringType && !isNumericType(columnType))
		{
			return null;
		}

		// The list is taken from the column's "info:value" attribute or, failing that, its
		// "values" attribute.
		String valueList = StringUtil.firstNonEmpty(info.getAttribute("info:value"), info.getAttribute("values"));
		
		if (StringUtil.isNullOrEmpty(valueList))
		{
			return null;
		}

		// Splits the list on commas into one text entry for each known value.
		String[] textValues = StringUtil.split(valueList, true, ",", true);
		
		if ((textValues == null) || (textValues.length == 0))
		{
			return null;
		}
		
		// String columns keep each entry as text, and other columns parse it with the column's SQL
		// type and the default format.
		ValueReader[] values = new ValueReader[textValues.length];
		
		for (int i = 0; i < textValues.length; i++)
		{
			if (stringType)
			{
				values[i] = new ValueReader(ValueType.STRING, textValues[i]);
			}
			else
			{
				values[i] = new ValueReader(columnType, textValues[i], ValueReader.DEFAULT_FORMAT);
			}
		}

		ValueReader minValue = null;
		ValueReader maxValue = null;
		
		// the range is only determined for non-string types
		if (!stringType)
		{
			minValue = values[0];
			maxValue = minValue;
			
			for (int i = 1; i < values.length; i++)
			{
				ValueReader value = values[i];
				
				TypeComparator.Result minCompare = this.comparator.compare(value, minValue, -99);
				
				if (minCompare == TypeComparator.Result.NOT_COMPARABLE)
				{
					minValue = maxValue = null;
					break;
				}

				TypeComparator.Result maxCompare = this.comparator.compare(value, maxValue, -99);
				
				if (maxCompare == TypeComparator.Result.NOT_COMPARABLE)
				{
					minValue = maxValue = null;
					break;
				}
				
				if (minCompare == TypeComparator.Result.LESS)
				{
					minValue = value;
				}
				
				if (maxCompare == TypeComparator.Result.GREATER)
				{
					maxValue = value;
				}
			}
		}
		
		ValueSet result = new ValueSet(columnType, values, minValue, maxValue); 
			
		this.valueSetCache.put(key, result);
		return result;
	}
	
	/**
	 * For an unqualified column, a default table that exists but is unusable ends the search.
	 * Otherwise the column is tied to the only collected table, and with zero or two or more
	 * tables the result is null.
	 */
	private TableRef findColumnTable(ColumnReference column) throws Exception
	{
		TableRef table = column.getTable();
		
		if (table == null)
		{
			// a default table that cannot be used ends the search
			table = query.getDefaultTable();
			
			if ((table != null) && !isUsableTable(table))
			{
				return null;
			}

			// check whether there is exactly one table
			NodeList tables = getTables();
			
			table = (tables.size() == 1)
				? (TableRef) tables.get(0)
				: null;
			
			return isUsableTable(table) ? table : null;
		}
	
		String catalog = table.getCatalog();
		String schema = table.getSchema();
		String tableName = table.getName();
		
		// A table qualifier without schema or catalog is resolved through query.findTable, using
		// the alias if there is one and the name otherwise.
		if (StringUtil.isNullOrEmpty(catalog) && StringUtil.isNullOrEmpty(schema))
		{
			table = query.findTable(StringUtil.firstNonEmpty(table.getAlias(), tableName));	
			return isUsableTable(table) ? table : null;
		}
		
		// find the only table with this name, matching schema and / or catalog if given
		TableRef found = null;
		
		// With a schema or catalog given, exactly one collected table must match the name and the
		// given parts, compared case-insensitively. A second match makes the reference ambiguous,
		// and the method returns null.
		for (TableRef candidate : getTables())
		{
			if (!StringUtil.equalsIgnoreCase(tableName, candidate.getName()))
			{
				continue;
			}
			
			boolean schemaMatches = true;
			
			if (!StringUtil.isNullOrEmpty(catalog) && !StringUtil.equalsIgnoreCase(catalog, candidate.getCatalog()))
			{
				schemaMatches = false;
			}
			
			if (!StringUtil.isNullOrEmpty(schema) && !StringUtil.equalsIgnoreCase(schema, candidate.getSchema()))
			{
				schemaMatches = false;
			}
			
			if (!schemaMatches)
			{
				continue;
			}
			
			if (found != null)
			{
				// second match
				return null;
			}
			
			found = candidate;
		}
		
		return isUsableTable(found) ? found : null;
	}

	// lazily cached
	private NodeList<TableRef> getTables() throws Exception
	{
		if (this.cachedTables == null)
		{
			this.cachedTables = TableCollector.collect(query);
		}
		
		return this.cachedTables;
	}

	private boolean isUsableTable(TableRef table)
	{
		// tables of these kinds are not considered in the rewrite
		if (table == null) return false;
		if (table.isSubquery()) return false;
		if (table.isFunction()) return false;
		if (table.isSubquery()) return false;
		if (table.isSystem()) return false;
		
		// a table without a name cannot be looked up
		if (StringUtil.isNullOrEmpty(table.getName()))
		{
			return false;
		}
		
		// an unqualified name must not refer to a table local to the current scope
		if (StringUtil.isNullOrEmpty(table.getSchema()) && StringUtil.isNullOrEmpty(table.getCatalog()))
		{
			return !TableNameResolver.isLocalTable(table.getName(), this.currentTable);
		}
		
		return true;
	}

	/**
	 * Each call fetches the table's full column metadata, and the cache in lookupValueSet limits
	 * this to one call per column. The first non-null entry whose name matches case-insensitively
	 * is returned.
	 */
	private Binding findCandidateInfo(TableRef table, ColumnReference column) throws Exception
	{
		if (this.connection == null)
		{
			return null;
		}

		Binding[] infoArray = this.connection.getColumns(table.getSchema(), table.getCatalog(), table.getName());
		
		if (infoArray == null)
		{
			return null;
		}
		
		for (int i = 0; i < infoArray.length; i++)
		{
			Binding info = infoArray[i];
			
			if (info == null)
			{
				continue;
			}
			
			if (StringUtil.equalsIgnoreCase(column.getName(), info.getName()))
			{
				return info;
			}
		}

		return null;
	}
	
	/**
	 * Compares the literal with every listed value without stopping early, so usedValues marks
	 * every equal entry. With the list a,b, the literal b gives MATCH with b; two equal entries
	 * give MATCH with null; no equal entry but at least one NOT_COMPARABLE gives UNKNOWN; anything
	 * else gives NO_MATCH.
	 */
	private MatchResult matchValues(ValueReader value, ValueReader[] restrictedValues, boolean[] usedValues)
	{
		// determine whether value exists in the list of restricted values
		// if the equals comparison returns indeterminate for the value, an UNKNOWN result is returned
		
		boolean comparisonUnknown = false;
		int matchCount = 0;
		ValueReader matchingValue = null;
		
		for (int i = 0; i < restrictedValues.length; i++)
		{
			ValueReader restrictedValue = restrictedValues[i];
			
			TypeComparator.Result result = this.comparator.compare(restrictedValue, value, -99);
			
			if (result == TypeComparator.Result.EQUAL)
			{
				if (usedValues != null)
				{
					usedValues[i] = true;
				}
				
				++matchCount;
				matchingValue = restrictedValue;
				continue;
			}
			
			if (result == TypeComparator.Result.NOT_COMPARABLE)
			{
				comparisonUnknown = true;
			}
		}
		
		if (matchCount == 1)
		{
			return new MatchResult(MatchKind.MATCH, matchingValue);
		}

		// several entries match, so no single value can be taken over
		if (matchCount > 1)
		{
			return new MatchResult(MatchKind.MATCH, null);
		}
		
		if (comparisonUnknown)
		{
			return new MatchResult(MatchKind.UNKNOWN, null);
		}
		
		return new MatchResult(MatchKind.NO_MATCH, null);
	}
	
	/**
	 * Returns null unless the right side is a non-null literal, and a null result makes every
	 * caller keep the predicate.
	 */
	private ValueReader extractColumnValue(Comparison predicate)
	{
		Owner column = predicate.getRight();
		
		if (!(column instanceof Constant))
		{
			return null;
		}
		
		Constant constantValue = (Constant)column;
		
		// not a literal value
		if (!constantValue.isLiteral())
		{
			return null;
		}
		
		ValueReader columnValue = constantValue.getReader();
		
		return columnValue.isNull() ? null : columnValue;
	}
	
	// true if a string value should take the spelling of its match in the value list
	private boolean isCaseCompatible(MatchResult match, ValueReader value, int columnType)
	{
		if (this.strictMode)
		{
			return false;
		}
		
		// Needs a string literal on a string column and a single match whose exact text differs
		// from the literal; an identical spelling needs no rewrite.
		return isStringType(columnType)
			&& (value.getValueType() == ValueType.STRING)
			&& (match.value != null)
			&& !StringUtil.equalsExact(value.getString((String) null), (String) match.value.getObject());
	}
	
	private Comparison withValue(Comparison predicate, String text)
	{
		Constant constantValue = (Constant)predicate.getRight();
		Constant newValue = withStringValue(constantValue, text);
		return new Comparison(predicate.getLeft(), predicate.getOperator(), predicate.getFlags(), newValue, predicate.getPosition());
	}
	 
	/**
	 * The original constant is left untouched. The new one keeps its value type, format and
	 * position and carries the new text.
	 */
	private Constant withStringValue(Constant constant, String text)
	{
		ValueReader currentColumnValue = constant.getReader();
		ValueReader newColumnValue = new ValueReader(currentColumnValue.getValueType(), text, currentColumnValue.getFormat());
		return new Constant(null, false, newColumnValue, constant.getPosition());
	}
	
	/**
	 * The result is built without flags or position, unlike the comparisons built in withValue and
	 * rewriteIn.
	 */
	private Comparison toIsNotNull(Comparison predicate)
	{
		return new Comparison(predicate.getLeft(), ComparisonOperator.IS_NOT, Constant.nullValue());
	}
	
	/**
	 * The result describes how the list boundary compares with the literal. Operators other than
	 * the four range operators give false.
	 */
	private boolean matchesOperator(ComparisonOperator operator, TypeComparator.Result result)
	{
		switch (operator)
		{
		case BIGGER:
			return (result == TypeComparator.Result.GREATER);
		case BIGGER_EQUAL:
			return (result == TypeComparator.Result.GREATER) || (result == TypeComparator.Result.EQUAL);
		case SMALLER:
			return (result == TypeComparator.Result.LESS);
		case SMALLER_EQUAL:
			return (result == TypeComparator.Result.LESS) || (result == TypeComparator.Result.EQUAL);			
		}
		
		return false;
	}
	
	private static boolean isStringType(int type)
	{
		return (type == Types.CHAR) || (type == Types.VARCHAR) || (type == Types.LONGVARCHAR);
	}

	private static boolean isDateType(int type)
	{
		return (type == Types.DATE) || (type == Types.TIME) || (type == Types.TIMESTAMP);
	}

	/**
	 * Date and time types count as numeric here, so they receive a min/max range and can be
	 * rewritten by rewriteRange.
	 */
	private static boolean isNumericType(int type)
	{
		return (type == Types.TINYINT) || (type == Types.SMALLINT) || (type == Types.INTEGER) || (type == Types.BIGINT) || (type == Types.DECIMAL) || (type == Types.NUMERIC) || isDateType(type);
	}

	/**
	 * The parts are joined with a NUL separator, so schema "ab" with table "c" and schema "a" with
	 * table "bc" give different keys. The joined text is then normalized.
	 */
	private static String buildCacheKey(TableRef table, String columnName)
	{
		String[] keyParts = new String[] { table.getSchema(), table.getCatalog(), table.getName(), columnName };
		return StringUtil.normalize(StringUtil.join("\0", keyParts, ""));
	}

	
	/**
	 * Turns on number, date and string conversion in the inherited comparator settings and passes
	 * strict mode through.
	 */
	static class ValueComparator extends TypeComparator
	{
		public ValueComparator(boolean strictMode)
		{
			this.convertNumbers = true;
			this.convertDates = true;
			this.convertStrings = true;
			this.strictMode = strictMode;
		}

		/**
		 * Two strings always compare as VARCHAR, even when both hold digits.
		 */
		@Override
		public int getCommonType(ValueReader left, ValueReader right)
		{
			// two strings compare as strings; a string and a date compare as the date type
			if ((left.getValueType() == ValueType.STRING) && (right.getValueType() == ValueType.STRING))
			{
				return Types.VARCHAR;
			}
			
			if ((left.getValueType() == ValueType.STRING) && isDateType(right.getSqlType()))
			{
				return right.getSqlType();
			}
			
			if ((right.getValueType() == ValueType.STRING) && isDateType(left.getSqlType()))
			{
				return left.getSqlType();
			}
			
			// standard type mapping rules otherwise
			return super.getCommonType(left, right);			
		}

		/**
		 * Returns false for every pair, so this comparator never reports two comparisons as
		 * combinable.
		 */
		@Override
		public boolean canCombine(Comparison first, Comparison second, int type, ResolveContext context)
		{
			return false;
		}
	}
	
	//
	// Helpers
	// 
	
	static class ValueSet
	{
		/**
		 * minValue and maxValue are both null for string columns and whenever the range could not
		 * be decided.
		 */
		public final int columnType;
		public final ValueReader[] values;
		public final ValueReader minValue;
		public final ValueReader maxValue;
			
		public ValueSet(int columnType, ValueReader[] values, ValueReader minValue, ValueReader maxValue)
		{
			this.columnType = columnType;
			this.values = values;
			this.minValue = minValue;
			this.maxValue = maxValue;
		}
	}
	
	/**
	 * value holds the single matching list entry, and it is null for a multiple match, UNKNOWN or
	 * NO_MATCH.
	 */
	static class MatchResult
	{
		public final MatchKind kind;
		public final ValueReader value;
		
		public MatchResult(MatchKind kind, ValueReader value)
		{
			this.kind = kind;
			this.value = value;
		}
	}
	
	/**
	 * UNKNOWN means no entry was equal and at least one comparison was NOT_COMPARABLE.
	 */
	static enum MatchKind { MATCH, NO_MATCH, UNKNOWN };
}
