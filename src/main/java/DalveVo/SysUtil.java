package DalveVo;

/**
 * Error texts of the OpenPGP stream components.
 */
final class SysUtil {
   private SysUtil() {
   }

   public static String message(int code) {
      switch (code) {
         case 105:
            return "The packet data is missing or ends too early.";
         default:
            // Codes without a text of their own give, for example, "Error 7."
            return "Error " + code + ".";
      }
   }
}
