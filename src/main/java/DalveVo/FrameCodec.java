package DalveVo;

/**
 * OpenPGP packet framing (RFC 4880 4.2): the packet tag, the old or new header format, and the
 * new-format body lengths, partial body lengths included.
 */
abstract class FrameCodec {
   /**
    * Whether the codec buffers the packet body; false unless a subclass says otherwise.
    */
   public boolean isBuffered() {
      return false;
   }

   /**
    * Whether the packet is written in the new header format, which allows partial body lengths.
    */
   protected abstract boolean isNewFormat();

   protected abstract int getPacketTag();

   /**
    * The bytes that start the body ahead of the data, such as a literal data header.
    */
   protected abstract byte[] getPrefix();

   protected abstract int getPrefixLength();

   /**
    * With countOnly set, returns how many length octets follow header[0]; otherwise the body length
    * that the octets in header give. A partial length octet (224 to 254) gives 1 << (octet & 31).
    * The old format used here has an indeterminate length: no octets, length -1.
    */
   public static long readLength(byte[] header, boolean newFormat, boolean countOnly) {
      // Old format here: no length octets, and -1 for an indeterminate length.
      if (!newFormat) {
         return countOnly ? 0L : -1L;
      }

      // Masked so that octets above 127 read as 128..255, not as negative bytes.
      int first = header[0] & 255;
      if (first < 192) {
         return countOnly ? 0L : first;
      } else if (first < 224) {
         // Two-octet lengths span 192..8383. Octets 197 and 16 give ((5) << 8) + 16 + 192 = 1488.
         return countOnly ? 1L : ((first - 192) << 8) + (header[1] & 255) + 192;
      } else if (first < 255) {
         // Partial: 224 gives 1, 234 gives 1024 and 254 gives 1 << 30.
         return countOnly ? 0L : 1L << (first & 31);
      }

      // 255 is followed by four octets. The mask reads them as unsigned, 0..4294967295.
      return countOnly ? 4L : (long)ByteUtil.toInt(header, 1, 4) & 4294967295L;
   }

   /**
    * Appends a new-format body length. A partial length must be a power of two.
    */
   public static void writeLength(PacketBuffer out, int length, boolean partial) {
      if (partial) {
         // The exponent is the count of trailing zeros, so 1024 is written as 234. length must be
         // a power of two from 1 to 1 << 30: any other value loses its lower bits, and 0 gives
         // 224, which reads back as 1.
         out.writeUint8(224 | Integer.numberOfTrailingZeros(length));
      } else if (length < 192) {
         out.writeUint8(length);
      } else if (length < 8384) {
         // 8384 is 192 + 8192, one past the two-octet range. 1488 writes 197 first; readLength
         // needs 16 second.
         out.writeUint8(((length - 192) >> 8) + 192);
         out.writeUint8(length - 192);
      } else {
         // 255 announces the four-octet form.
         out.writeUint8(255);
         out.writeInt32(length);
      }
   }

   /**
    * Whether the first length octet announces a partial body length.
    */
   public static boolean isPartial(byte first) {
      int value = first & 255;
      // 255 is excluded because it marks the four-octet length, not a partial one.
      return value >= 224 && value < 255;
   }
}
