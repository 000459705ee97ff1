/*
 * Logical NOT over one operand. resolve stores the context and copies the operand's result type.
 * Evaluation then maps NULL to NULL, a value equal to TRUE to FALSE, and any other value to TRUE.
 * The expression is nullable when its base is or when it was built nullable, and it counts as
 * column-backed whenever it has a join.
 */
package DalveVo;

public class NotExpression extends UnaryOperatorExpression implements Expression, SourceAware {
   private boolean nullable = false;
   private JoinClause join = null;
   private TableRef table = null;
   private ResolveContext context = null;

   public NotExpression(TableRef table, Expression operand, JoinClause join, boolean nullable) {
      super("NOT", operand);
      this.nullable = nullable;
      this.attachSource(table);
      this.table = table;
      this.join = join;
   }

   @Override
   public JoinClause getJoin() {
      return this.join;
   }

   @Override
   public TableRef getTable() {
      return this.table;
   }

   @Override
   public void resolve(ResolveContext context) throws Exception {
      super.resolve(context);
      // negateResult compares using this context, so evaluation before resolve compares with a null
      // context.
      this.context = context;
      Expression operand = this.getOperand();
      if (operand != null) {
         this.setResultType(operand.getResultType());
      }

   }

   @Override
   protected Value negateResult(Value value) {
      if (value.isNull()) {
         return BoolValues.NULL_VALUE;
      } else {
         // Any non-null value that does not compare equal to TRUE, FALSE included, becomes TRUE.
         return value.compareValue(BoolValues.TRUE_VALUE, this.context) == 0 ? BoolValues.FALSE_VALUE : BoolValues.TRUE_VALUE;
      }
   }

   @Override
   public boolean isBoolean() {
      return true;
   }

   @Override
   public boolean isNullable() {
      return super.isNullable() || this.nullable;
   }

   @Override
   public boolean isColumnBacked() {
      return this.join != null || super.isColumnBacked();
   }

   /**
    * Gives the alias of the join's table rather than a column name, and null when there is no join
    * or no join table.
    */
   @Override
   public String getColumnName() {
      return this.join == null ? null : (this.join.getTable() == null ? null : this.join.getTable().getAlias());
   }

   @Override
   protected Value evaluate(Value value) {
      return this.negateResult(value);
   }
}
