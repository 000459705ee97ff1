/*
 * Operator node for a pivot call. The call's first constant argument chooses whether counting
 * applies, and the remaining constants name the pivot columns. describeColumns gives one output
 * column per pivot name, copying type details from the first source's description. compute hands
 * the row's last column to a NamedColumnSource built during resolve and returns it as the result
 * set. Children named like a pivot column are not attached.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.List;

class PivotAggregation extends OperatorNode {
   private boolean hasCountAggregation;
   private List<String> pivotColumns;
   private NamedColumnSource aggregator;

   public PivotAggregation(FunctionCall call, Expression source) throws Exception {
      super(call.getName(), source);
      this.parsePivotData(call);
   }

   // The first argument names the aggregation, the rest are the pivot columns.
   private void parsePivotData(FunctionCall call) throws Exception {
      // Fewer than two arguments is rejected. Every argument is cast to Constant, so other
      // expression kinds fail the cast.
      if (call.getArguments() != null && call.getArguments().size() >= 2) {
         this.pivotColumns = new ArrayList<>();

         for(int i = 1; i < call.getArguments().size(); ++i) {
            this.pivotColumns.add(((Constant)call.getArguments().get(i)).getName());
         }

         // Counting is chosen only when the first argument matches the marker text (case aside);
         // any other value means no count.
         this.hasCountAggregation = ValueUtil.equalsIgnoreCase(((Constant)call.getArguments().get(0)).getName(), "_@@@PIVOT_COUNT_AGGREGATION@@@_");
      } else {
         throw ExceptionUtil.wrap(new IdcrlException("Wrong pivot data."));
      }
   }

   @Override
   public void attach(Node parent, Node child) {
      if (child != null) {
         for (String column : this.pivotColumns) {
            if (ValueUtil.equalsIgnoreCase(child.getName(), column)) {
               return;
            }
         }
      }

      super.attach(parent, child);
   }

   @Override
   public void resolve(ResolveContext context) throws Exception {
      super.resolve(context);
      // The aggregator is built after the parent resolve step, once getColumns() is available.
      this.aggregator = new NamedColumnSource(this.getColumns(), this.pivotColumns, this.hasCountAggregation);
   }

   @Override
   protected void resolveArguments(ResolveContext context) throws Exception {
   }

   @Override
   protected ColumnDescriptor[] describeColumns() throws Exception {
      Expression[] sources = this.getSources();
      if (sources != null && sources.length >= 1) {
         // Every pivot column reuses this one description, with this node's name as table name and
         // alias and no description, reference or extra info.
         ColumnDescriptor template = sources[0].describe(sources[0].getOrdinal(), 0);
         ColumnDescriptor[] columns = new ColumnDescriptor[this.pivotColumns.size()];
         int index = 0;

         for (String column : this.pivotColumns) {
            ColumnDescriptor descriptor = new ColumnDescriptor(this.getIndex(), template.getCatalogName(), template.getSchemaName(), this.getName(), this.getName(), column, column, template.getDataType(), template.getBinaryDataType(), template.getColumnSize(), template.getPrecision(), template.getScale(), template.isDbGenerated(), template.isOwnedByDb(), template.isHidden(), template.isNullable(), template.isReadOnly(), template.isKey(), template.isAutoIncrement(), (String)null, (String)null, (List)null);
            columns[index++] = descriptor;
         }

         return columns;
      } else {
         // Raised when there is no source to take column types from.
         throw ExceptionUtil.wrap(new IdcrlException(393217, "Pivot column should be specified."));
      }
   }

   @Override
   protected ResultSet2 compute(RowSource rows) throws Exception {
      // Only the last column of the row (its pivoted RowMap) is passed to the aggregator.
      this.aggregator.bindRow(rows.getColumn(rows.size() - 1));
      return this.aggregator;
   }

   @Override
   protected Value readValue(ResultSet2 result, int index) throws Exception {
      // The value is cast to Value, so the result set must hold Value objects.
      return (Value)result.getValue(index);
   }
}
