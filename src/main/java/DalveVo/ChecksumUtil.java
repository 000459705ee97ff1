package DalveVo;

/**
 * CRC-32 steps (polynomial 0xEDB88320) on a raw register, with no inversion before or after, as
 * the traditional ZIP password keys use them.
 */
final class ChecksumUtil {
   private static final int[] TABLE = new int[256];

   static {
      for(int n = 0; n < 256; ++n) {
         int c = n;
         for(int k = 0; k < 8; ++k) {
            // Reflected form: shift right, and XOR the polynomial when the dropped low bit was 1.
            c = (c & 1) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
         }
         TABLE[n] = c;
      }
   }

   private ChecksumUtil() {
   }

   // feeds one byte into the register crc
   static int updateCrc32(int crc, byte value) {
      // The byte is sign-extended in the XOR. The & 255 keeps only its low 8 bits, so negative
      // bytes index 0..255.
      return TABLE[(crc ^ value) & 255] ^ crc >>> 8;
   }
}
