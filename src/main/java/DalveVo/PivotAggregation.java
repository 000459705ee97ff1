package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pivots the source rows on the named columns; those columns are kept out of the node's child
 * list.
 */
class PivotAggregation extends OperatorNode {
   private boolean hasCountAggregation;
   private List<String> pivotColumns;
   private NamedColumnSource aggregator;

   public PivotAggregation(FunctionCall call, Expression source) throws Exception {
      super(call.d(), source);
      this.parsePivotData(call);
   }

   // The first argument names the aggregation, the rest are the pivot columns.
   private void parsePivotData(FunctionCall call) throws Exception {
      // At least two arguments are needed: one aggregation marker and one or more pivot columns.
      if (call.o() != null && call.o().size() >= 2) {
         this.pivotColumns = new ArrayList<>();

         for(int i = 1; i < call.o().size(); ++i) {
            // Every argument is expected to be a constant; any other expression type fails with a
            // ClassCastException.
            String column = ((ConstantExpression)call.o().get(i)).c();
            this.pivotColumns.add(column);
         }

         // Counting is chosen only when the first argument matches the marker text exactly; any
         // other value means no count.
         this.hasCountAggregation = ValueUtil.c(((ConstantExpression)call.o().get(0)).c(), "_@@@PIVOT_COUNT_AGGREGATION@@@_");
      } else {
         throw ExceptionUtil.wrap(new IdcrlException("Wrong pivot data."));
      }
   }

   @Override
   public void a(Node parent, Node child) {
      if (child != null) {
         for (String column : this.pivotColumns) {
            // A child named after a pivot column is not attached to this node.
            if (ValueUtil.c(child.A(), column)) {
               return;
            }
         }
      }

      super.a(parent, child);
   }

   @Override
   public void a(ResolveContext context) throws Exception {
      super.a(context);
      // The aggregator is built after the parent resolve step, once K() is available.
      this.aggregator = new NamedColumnSource(this.K(), this.pivotColumns, this.hasCountAggregation);
   }

   @Override
   protected void b(ResolveContext context) throws Exception {
   }

   @Override
   protected ColumnDescriptor[] l() throws Exception {
      Expression[] sources = this.s();
      if (sources != null && sources.length >= 1) {
         // Type details for every pivot column come from the first source's first column; only
         // names differ.
         ColumnDescriptor template = sources[0].b(sources[0].v(), 0);
         ColumnDescriptor[] columns = new ColumnDescriptor[this.pivotColumns.size()];
         int index = 0;

         for (String column : this.pivotColumns) {
            ColumnDescriptor descriptor = new ColumnDescriptor(this.u(), template.c(), template.d(), this.A(), this.A(), column, column, template.i(), template.j(), template.k(), template.l(), template.m(), template.o(), template.p(), template.q(), template.r(), template.s(), template.t(), template.u(), (String)null, (String)null, (List)null);
            columns[index++] = descriptor;
         }

         return columns;
      } else {
         throw ExceptionUtil.wrap(new IdcrlException(393217, "Pivot column should be specified."));
      }
   }

   @Override
   protected ResultSet2 c(RowSource rows) throws Exception {
      // Only the last row of the source is passed to the aggregator.
      this.aggregator.b(rows.d(rows.size() - 1));
      return this.aggregator;
   }

   @Override
   protected Value a(ResultSet2 result, int index) throws Exception {
      return (Value)result.d(index);
   }
}
