/*
 * SQL function CURRENT_TIMESTAMP: evaluate checks the arguments with checkArguments, then returns
 * DateTimeValue.now().
 */
package DalveVo;

import java.sql.Types;

public class CurrentTimestampFunction extends AbstractFunction {
   public CurrentTimestampFunction() {
      super("CURRENT_TIMESTAMP", Types.TIMESTAMP, 0, 0);
   }

   @Override
   public Object evaluate(CallContext context, Object[] args) throws Exception {
      checkArguments(args);
      return DateTimeValue.now();
   }
}
