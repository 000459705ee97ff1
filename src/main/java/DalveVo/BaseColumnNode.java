/*
 * Base for expression nodes that stand for a column reference, a literal or a named parameter. A
 * node with a source holder is a literal or parameter; resolve builds its value holder and column
 * descriptor once, from the reader or from the context's parameter list. A column node instead
 * gets its position and descriptor through bind, and fetchValue then reads its value from the
 * current row at that index. copyAt duplicates a node through the subclass's cloneNode and carries
 * over the indices, value holder and owner.
 */
package DalveVo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;

public abstract class BaseColumnNode implements ResolvableExpression
{
  public static String CONSTANT_MARKER = "@Const@";

  /**
   * -1 means no position is bound; fetchValue and getRowValue test for a non-negative index before
   * reading a row.
   */
  private int columnIndex = -1;
  private int argIndex = -1;
  private int tempIndex = -1;
  private Expression expression;
  private Value valueHolder;
  /**
   * Non-null exactly for literals and parameters; plain column references have no source holder.
   */
  private Owner sourceHolder;
  private String name;
  private String label;
  private String alias;
  private TableRef table;
  private Binding cursor;
  /**
   * initialized makes resolve do its work only once; resolved is a separate flag that setResolved
   * can also change.
   */
  private boolean initialized = false;
  private boolean resolved = false;

  private Owner ownerHolder;
  /**
   * Set by copyAt or setOrdinal and reused by copyWithDefaults when it makes a copy.
   */
  private int ordinal = -1;
  private ExpressionList pendingSource;

  protected BaseColumnNode(Owner ownerHolder, Owner valueRef, String name, TableRef table, String label, String alias, Expression delegate)
  {
    this.sourceHolder = valueRef;
    this.ownerHolder = ownerHolder;
    this.name = name;
    this.table = table;
    this.label = label;
    // An explicit alias wins; otherwise the table's alias is used, or null when there is no table.
    this.alias = alias == null ? table == null ? null : table.getAlias() : alias;
    this.expression = delegate;
  }

  @Override
  public ResolvableExpression copyWithDefaults() throws Exception
  {
    return copyAt(this.ordinal, this.pendingSource);
  }

  @Override
  public ResolvableExpression copyAt(int order, ExpressionList pendingSource) throws Exception
  {
    // The subclass builds the new node. The value holder, indices and owner are then assigned as
    // references, so the copy and the original share one Value object.
    BaseColumnNode ex = this.cloneNode();
    ex.valueHolder = this.valueHolder;
    ex.argIndex = this.argIndex;
    ex.tempIndex = this.tempIndex;
    ex.columnIndex = this.columnIndex;
    ex.ownerHolder = this.ownerHolder;
    ex.ordinal = order;
    ex.pendingSource = pendingSource;
    return ex;
  }

  protected ColumnDescriptor buildDescriptor(String tag, int type, int precision, ResolveContext rc) throws Exception
  {
    // Builds the descriptor for a literal or parameter. It is marked read-only and searchable and
    // carries the tag, this node's label, the SQL type and the precision; the other arguments are
    // empty, zero, false or null.
    boolean readOnly = true;
    boolean searchable = true;
    return new ColumnDescriptor(
      -1, "", "", "",
      "", tag, this.getLabel(),
      type, 0, precision,
      0, 0,
      false, false,
      false, readOnly,
      searchable, false,
      false, (String)null,
      (String)null, (List)null);
  }

  @Override
  public boolean isSameOwner(Object key)
  {
    // Compares by identity, not equals; a null key never matches.
    return key != null && this.ownerHolder == key;
  }

  @Override
  public boolean containsOwner(List<Object> keys)
  {
    if (keys == null)
    {
      return false;
    }
    for (Object key : keys)
    {
      if (this.isSameOwner(key))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isParameter()
  {
    // resolve and isEquivalentTo cast the source holder to ParameterRef whenever this returns
    // true.
    return ReferenceUtil.isReference(sourceHolder);
  }

  @Override
  public Owner getOwner()
  {
    return this.ownerHolder;
  }

  @Override
  public void setExpression(Expression expression)
  {
    this.expression = expression;
  }

  protected void setName(String col)
  {
    this.name = col;
  }

  @Override
  public void setTable(TableRef table)
  {
    // The alias is replaced only when the new table has a non-empty alias; otherwise the previous
    // alias stays.
    this.table = table;
    if (table != null && table.getAlias() != null && table.getAlias().length() > 0)
    {
      this.alias = table.getAlias();
    }
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  @Override
  public TableRef getTable()
  {
    return this.table;
  }

  @Override
  public String getLabel()
  {
    return this.label;
  }

  @Override
  public String getAlias()
  {
    return this.alias;
  }

  @Override
  public boolean isNullable()
  {
    // This and the flag getters below forward to the delegate expression and return false when
    // there is none.
    return this.getDelegate() != null && this.getDelegate().isNullable();
  }

  @Override
  public boolean isOrdered()
  {
    return this.getDelegate() != null && this.getDelegate().isOrdered();
  }

  @Override
  public boolean isGrouped()
  {
    return this.getDelegate() != null && this.getDelegate().isGrouped();
  }

  @Override
  public boolean isAggregate()
  {
    return this.getDelegate() != null && this.getDelegate().isAggregate();
  }

  @Override
  public boolean isDistinct()
  {
    return this.getDelegate() != null && this.getDelegate().isDistinct();
  }

  @Override
  public boolean isSelectable()
  {
    return this.getDelegate() != null && this.getDelegate().isSelectable();
  }

  @Override
  public boolean isHidden()
  {
    return this.getDelegate() != null && this.getDelegate().isHidden();
  }

  @Override
  public boolean isLiteralOrParameter()
  {
    return this.sourceHolder != null;
  }

  @Override
  public boolean isDeleted()
  {
    return this.getDelegate() != null && this.getDelegate().isDeleted();
  }

  @Override
  public Expression getDelegate()
  {
    return this.expression;
  }

  @Override
  public Object getValue()
  {
    // valueHolder is set only by resolve, fetchValue or copyAt, so one of those must run before
    // this call.
    return this.valueHolder.getValue();
  }

  @Override
  public void setValue(Object value)
  {
    // don't need to do anything no set
  }

  @Override
  public void assignValue(Object val)
  {
    // Unlike setValue, which ignores its argument, assignValue writes into the held value, which
    // copies may share.
    if (this.valueHolder != null)
    {
      this.valueHolder.assignValue(val);
    }
  }

  @Override
  public void resolve(ResolveContext rctx) throws Exception
  {
    // Work is done at most once per node; later calls return at once, even with a different
    // context.
    if (this.initialized)
    {
      return;
    }
    if (this.isLiteralOrParameter())
    {
      if (this.isParameter())
      {
        // A parameter is looked up by name in the context and takes the context's nullability. Its
        // precision is the length of its value text: a value text of "abc" gives precision 3.
        boolean nullable = rctx.isNullable();
        ColumnInfo parameter = rctx.getParameter(((ParameterRef)sourceHolder).getName());
        ValueHolder2 vh = new ValueHolder2(parameter.getValue(), parameter.getValueText(), parameter.getType(), nullable);
        this.valueHolder = vh;
        String valueText = vh.toString();
        this.cursor = this.buildDescriptor(parameter.getName(), parameter.getType(), valueText.length(), rctx);
      }
      else
      {
        ValueReader reader = this.sourceHolder.getReader();
        // A literal takes "<null>" as its text when the reader gives no string, and that text
        // becomes the tag when the node has no label.
        String valueName = reader.getString("<null>");
        this.valueHolder = createValueHolder(reader, valueName, rctx);
        String tag = this.getLabel();
        if (tag == null || tag.length() == 0)
        {
          tag = valueName;
        }
        this.cursor = this.buildDescriptor(tag, reader.getSqlType(), valueName.length(), rctx);
      }
    }
    // Once resolved is true it stays true; otherwise it follows whether ValueUtil.isEmpty reports
    // the cursor as empty.
    this.resolved = this.resolved || ValueUtil.isEmpty(this.cursor);
    this.initialized = true;
  }

  public static Value createValueHolder(ValueReader reader, String valueName, ResolveContext rctx) throws Exception
  {
    // The holder type is chosen by the reader's value type. Only datetime values take their
    // nullability from the context; all other branches pass false.
    ValueType jdt = reader.getValueType();
    int jt = reader.getSqlType();
    if (jdt == ValueType.BOOLEAN)
    {
      Object vz = reader.getObject();
      // A null object stays null; any other object is read through getBoolean with false as the
      // default.
      return new ValueHolder2((vz == null) ? null : reader.getBoolean(false), valueName, jt, false);
    }
    if (jdt == ValueType.DATETIME)
    {
      Object vz = reader.getObject();
      // Values that are already date-time objects are kept as they are. TIME and DATE values are
      // converted from their string form through the context's converter, and the rest are read
      // with getDateTime.
      if (vz instanceof DateTimeValue || vz instanceof LocalDateValue)
      {
        return new ValueHolder2(vz, valueName, jt, rctx.isNullable());
      }
      DateTimeValue dtv = null;
      if (vz == null)
      {
        dtv = null;
      }
      else if (jt == Types.TIME || jt == Types.DATE)
      {
        String dts = reader.getString((String)null);
        dtv = (DateTimeValue)rctx.getConverter(true).convert(dts, jt, 0);
      }
      else
      {
        dtv = reader.getDateTime((DateTimeValue)null);
      }
      return new ValueHolder2(dtv, valueName, jt, rctx.isNullable());
    }
    if (jdt == ValueType.NUMBER)
    {
      Object vz = reader.getObject();
      // A number delivered as a String is read again through getNumber, with 0.0 as the default.
      if (vz instanceof String) // convert to a number type
      {
        vz = reader.getNumber(new BigDecimal("0.0"));
      }
      return new ValueHolder2(vz, valueName, jt, false);
    }
    if (jdt == ValueType.NULL)
    {
      // Every NULL-typed literal gets the same shared NULL_VALUE instance.
      return ValueHolder2.NULL_VALUE;
    }
    if (jdt == ValueType.STRING)
    {
      return new ValueHolder2(reader.getString((String)null), valueName, jt, false);
    }
    return new ValueHolder2(reader.getObject(), valueName, jt, false);
  }

  @Override
  public Value fetchValue(RowSource tb) throws Exception
  {
    // A resolved node with no bound column yields NULL_VALUE, and so does an unbound column node.
    // A literal or parameter returns the holder that resolve built.
    if (this.isResolved() && this.columnIndex < 0)
    {
      return ValueHolder2.NULL_VALUE;
    }
    if (!this.isLiteralOrParameter())
    {
      if (this.columnIndex < 0)
      {
        return ValueHolder2.NULL_VALUE;
      }
      // The fetched column value replaces valueHolder, so getValue, isNull and compareValue later
      // see the last row fetched.
      this.valueHolder = tb.getColumn(this.columnIndex);
    }
    return this.valueHolder;
  }

  @Override
  public Value getRowValue(RowSource tb) throws Exception
  {
    // Reads by argIndex, not columnIndex, and returns null when the index is unset or the row is
    // too short; argIndex 2, for example, needs a row of size 3 or more.
    if (this.argIndex >= 0 && tb != null && tb.size() > this.argIndex)
    {
      return tb.getColumn(this.argIndex);
    }
    return null;
  }

  @Override
  public int compareValue(Value other, ResolveContext rctx)
  {
    // A missing value on this side sorts first and a missing other value sorts last; two missing
    // values are equal. Integer.MIN_VALUE + 1 can be negated without overflow.
    return this.valueHolder == null ? other == null ? 0 : Integer.MIN_VALUE + 1 : other == null ? Integer.MAX_VALUE : this.valueHolder.compareValue(other, rctx);
  }

  @Override
  public void setColumnIndex(int index)
  {
    this.columnIndex = index;
  }

  @Override
  public int getColumnIndex()
  {
    return this.columnIndex;
  }

  @Override
  public void setArgIndex(int index)
  {
    this.argIndex = index;
  }

  @Override
  public int getArgIndex()
  {
    return this.argIndex;
  }

  @Override
  public void setTempIndex(int index)
  {
    // With a delegate, the index is handed to the delegate and this node's own tempIndex is left
    // unchanged.
    if (this.getDelegate() != null)
    {
      this.getDelegate().setTempIndex(index);
    }
    else
    {
      this.tempIndex = index;
    }
  }

  @Override
  public int getTempIndex()
  {
    return this.tempIndex;
  }

  @Override
  public boolean isNull()
  {
    return this.valueHolder == null || this.valueHolder.isNull();
  }

  @Override
  public int getCardinality()
  {
    // Without a value, cardinality falls back to the DEFAULT kind's value and precision, below, to
    // -99.
    return this.valueHolder == null ? (int)DataTypes.Kind.DEFAULT.getValue() : this.valueHolder.getCardinality();
  }

  @Override
  public int getPrecision()
  {
    return this.valueHolder == null ? -99 : this.valueHolder.getPrecision();
  }

  @Override
  public void onReplaced(Node oldExpr, Node newExpr)
  {
    return; // do nothing.
  }

  @Override
  public List<Node> getChildren()
  {
    return null; // nothing to do.
  }

  @Override
  public boolean isEquivalentTo(Expression that, ResolveContext facts) throws Exception
  {
    // A parameter matches only another parameter with the same name. A literal never matches a
    // column reference. Two literals are resolved and compared by value, and two column references
    // must agree on name and table alias.
    if (that instanceof ResolvableExpression)
    {
      ResolvableExpression cm = (ResolvableExpression)that;
      if (this.isParameter() || cm.isParameter())
      {
        if (!this.isParameter() || !cm.isParameter())
        {
          return false;
        }
        ParameterRef es1 = (ParameterRef)this.getSourceHolder();
        ParameterRef es2 = (ParameterRef)cm.getSourceHolder();
        return ValueUtil.areEqual(es1.getName(), es2.getName());
      }

      if (this.isLiteralOrParameter() ^ cm.isLiteralOrParameter())
      {
        return false;
      }
      if (this.isLiteralOrParameter())
      {
        // Both sides are resolved first so that their value holders exist before the comparison.
        this.resolve(facts);
        cm.resolve(facts);
        return this.compareValue(cm, facts) == 0;
      }

      if (!ValueUtil.areEqual(this.getName(), cm.getName()) ||
          !ValueUtil.areEqual(this.getTable().getAlias(), cm.getTable().getAlias()))
      {
        return false;
      }
    }
    else
    {
      // For other expression types, differing keys rule out a match before the full matcher runs.
      if (!ValueUtil.areEqual(this.getKey(), that.getKey()))
      {
        return false; // safe quick return false.
      }
    }

    // Every candidate that survives the checks above still has to pass ExpressionMatcher.
    return ExpressionMatcher.matches(this, that, facts);
  }

  @Override
  public Value getSortKey()
  {
    return null;
  }

  @Override
  public String getKey()
  {
    return this.getName();
  }

  @Override
  public Owner getSourceHolder()
  {
    return this.sourceHolder;
  }

  @Override
  public Expression[] toArray()
  {
    return new Expression[]{this};
  }

  @Override
  public ColumnDescriptor describe(int index, int label)
  {
    // Fails until resolve or bind has built a descriptor. The message names the column as
    // alias.name, tableName.name or the bare name.
    if (this.cursor == null)
    {
      String colName = this.table == null ? this.name : ((this.table.hasAlias() ?
          this.table.getAlias() : this.table.getName()) + "." + this.name);
      throw new RuntimeException("Object with name " + colName + " is not existing ");
    }
    // The result takes the requested index but keeps the table, alias, column name and label of
    // the stored descriptor.
    return ColumnDescriptor.derive(
      index,
      this.cursor.getTableName(),
      this.cursor.getTableAlias(),
      this.cursor.getColumnName(),
      this.cursor.getColumnLabel(),
      this.cursor);
  }

  @Override
  public void onVisit(Visitor h)
  {
    // do nothing by default.
  }

  @Override
  public boolean isResolved()
  {
    return this.resolved;
  }

  @Override
  public void setResolved(boolean resolved)
  {
    this.resolved = resolved;
  }

  @Override
  public boolean isSubquery()
  {
    return false;
  }

  protected abstract BaseColumnNode cloneNode() throws Exception;

  @Override
  public int getOrdinal()
  {
    return this.ordinal;
  }

  protected void setOrdinal(int order)
  {
    this.ordinal = order;
  }

  @Override
  public ExpressionList getPendingSource()
  {
    return this.pendingSource;
  }

  @Override
  public void bind(int columnIndex, Binding cursor)
  {
    // A star column takes its name and label from the bound column's label.
    if (ValueUtil.areEqual(this.getName(), "*"))
    {
      this.name = cursor.getColumnLabel();
      this.label = cursor.getColumnLabel();
    }

    // Stores the row position that fetchValue later reads the value from.
    this.columnIndex = columnIndex;

    String targetTable = this.getAlias();
    String sourceName;
    String sourceAlias;
    // factory nodes and nested queries take the names of the bound column
    if (this instanceof ExpressionFactory.FactoryNode ||
        !ValueUtil.isEmpty(targetTable) && targetTable.startsWith("NESTED_QUERY_mq1234567890"))
    {
      // The node's name is replaced by the bound column's name, and the table name and alias come
      // from the bound column as well.
      this.name = cursor.getColumnName();
      sourceName = cursor.getTableName();
      sourceAlias = cursor.getTableAlias();
    }
    else
    {
      // Other nodes keep their own table name and alias.
      sourceName = this.getTable().getName();
      sourceAlias = this.getAlias();
    }

    // The descriptor takes the bound column's ordinal, not columnIndex, and uses getKey, which is
    // the name after any change above.
    this.cursor = ColumnDescriptor.derive(
      cursor.getOrdinal(),
      sourceName,
      sourceAlias,
      this.getKey(),
      this.getLabel(),
      cursor);
  }
}
