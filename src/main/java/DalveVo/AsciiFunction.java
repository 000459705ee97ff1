package DalveVo;

import java.sql.Types;

public class AsciiFunction extends AbstractFunction {
   public AsciiFunction() {
      super("ASCII", Types.INTEGER, 1, 1);
   }

   @Override
   public Object evaluate(CallContext context, Object[] args) throws Exception {
      this.checkArguments(args);
      if (isNull(args[0])) {
         return null;
      } else {
         String text = NumberConversion.asString(args[0], "\u0000");
         return text.length() > 0 ? (int)text.charAt(0) : 0;
      }
   }
}
