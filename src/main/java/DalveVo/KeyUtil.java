package DalveVo;

import org.bouncycastle.openpgp.PGPSignature;

/**
 * Key signature helpers.
 */
final class KeyUtil {
   private KeyUtil() {
   }

   /**
    * Whether the signature is a revocation (key, subkey or certification revocation).
    */
   public static boolean isRevoked(KeyPacket signature) {
      // getKind is -1 without a signature; this check keeps -1 from reaching isRevocation, and the
      // result is then false.
      return signature.getKind() >= 0 && PGPSignature.isRevocation(signature.getKind());
   }
}
