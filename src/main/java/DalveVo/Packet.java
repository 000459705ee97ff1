package DalveVo;

import java.util.Arrays;

/**
 * An OpenPGP packet (RFC 4880 4.2), known by its tag.
 */
abstract class Packet implements SettingsRecord {
   protected int tag;

   public int getTag() {
      return this.tag;
   }

   /**
    * Sets the packet tag.
    */
   @Override
   public void setKind(int kind) {
      this.tag = kind;
   }

   /**
    * Splits one encoded packet, in the old or the new header format, into its header and body.
    */
   public static byte[][] split(byte[] encoded) {
      int first = encoded.length > 0 ? encoded[0] & 255 : 0;
      if ((first & 128) == 0) {
         throw new SendManagerException(105, "Not an OpenPGP packet.");
      }

      int headerLength;
      long length;
      if ((first & 64) != 0) {
         byte[] lengthOctets = Arrays.copyOfRange(encoded, 1, 6);
         if (FrameCodec.isPartial(lengthOctets[0])) {
            throw new SendManagerException(105, "A key or signature packet has no partial lengths.");
         }

         headerLength = 2 + (int)FrameCodec.readLength(lengthOctets, true, true);
         length = FrameCodec.readLength(lengthOctets, true, false);
      } else {
         int octets = (first & 3) == 3 ? 0 : 1 << (first & 3);
         headerLength = 1 + octets;
         length = octets == 0 ? encoded.length - 1 : ByteUtil.toInt(encoded, 1, octets) & 4294967295L;
      }

      if (headerLength + length > encoded.length) {
         throw new SendManagerException(105, SysUtil.message(105));
      }

      return new byte[][] { Arrays.copyOf(encoded, headerLength),
         Arrays.copyOfRange(encoded, headerLength, headerLength + (int)length) };
   }

   /**
    * The tag in a packet header.
    */
   static int tagOf(byte[] header) {
      int first = header[0] & 255;
      return (first & 64) != 0 ? first & 63 : first >> 2 & 15;
   }
}
