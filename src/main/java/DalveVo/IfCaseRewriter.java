/*
 * Turns a call named IF, matched without regard to case, into a CASE call with the same data type.
 * The new call's arguments are a leading null operand followed by the IF arguments in order.
 */
package DalveVo;

import java.util.Iterator;

final class IfCaseRewriter implements Rewriter {
   @Override
   public boolean matches(Node node) {
      return node instanceof FunctionCall && MapUtil.equalsIgnoreCase("IF", node.getName());
   }

   @Override
   public Owner rewrite(Node node) throws Exception {
      FunctionCall function = (FunctionCall)node;
      NodeList arguments = new NodeList();
      // CASE without an operand expression
      arguments.add((Owner)null);

      Owner argument;
      for(Iterator iterator = function.getArguments().iterator(); iterator.hasNext(); arguments.add(argument)) {
         argument = (Owner)iterator.next();
      }

      return new FunctionCall("CASE", function.getDataType(), arguments);
   }
}
