package DalveVo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest and clock helpers of the OpenPGP key classes.
 */
final class Util {
   private Util() {
   }

   /**
    * Appends the fingerprint digest of key fingerprint data (see SignaturePacket.hashCore): SHA-1
    * after 0x99, SHA-256 after 0x9A or 0x9B. Only the data its length octets cover is hashed, so a
    * trailer after it is left out.
    */
   public static void hash(byte[] data, int length, PacketBuffer out) {
      int first = length > 0 ? data[0] & 255 : 0;
      String algorithm;
      int covered;
      if (first == 153 && length >= 3) {
         algorithm = "SHA-1";
         covered = 3 + ByteUtil.toInt(data, 1, 2);
      } else if ((first == 154 || first == 155) && length >= 5) {
         algorithm = "SHA-256";
         covered = 5 + ByteUtil.toInt(data, 1, 4);
      } else {
         throw new SendManagerException(119, "Not key fingerprint data.");
      }

      if (covered > length) {
         throw new SendManagerException(105, SysUtil.message(105));
      }

      try {
         MessageDigest digest = MessageDigest.getInstance(algorithm);
         digest.update(data, 0, covered);
         out.writeBytes(digest.digest());
      } catch (NoSuchAlgorithmException e) {
         throw new SendManagerException(e);
      }
   }

   /**
    * The current time in milliseconds.
    */
   public static long now() {
      return System.currentTimeMillis();
   }
}
