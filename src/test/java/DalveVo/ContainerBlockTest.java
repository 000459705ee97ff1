/*
 * Checks that ContainerBlock decoding can resume across pieces of input. AccuracySet decodes a SET
 * of Accuracy sequences into TaggedSequence children, from whole or byte-by-byte input and from
 * definite or indefinite lengths, and re-encodes them as DER. DriverHelper is checked on unknown
 * indefinite-length content and on a long-form length. decode returns how many bytes of the given
 * piece it consumed, and complete turns true once the element ends.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.tsp.Accuracy;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class ContainerBlockTest {
   /** A SET OF Accuracy. */
   static class AccuracySet extends ContainerBlock {
      /**
       * Each element of the SET is decoded as a TaggedSequence, whose integerField, taggedField128
       * and taggedField129 hold the Accuracy fields.
       */
      protected Block createChild() {
         return new TaggedSequence();
      }
   }

   /**
    * Renders each child as its integer field, taggedField128 and taggedField129, joined by slashes
    * with - for an absent field, and follows each child with a space.
    */
   static String fields(AccuracySet set) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < set.childCount(); i++) {
         TaggedSequence s = (TaggedSequence)set.getChild(i);
         sb.append(s.integerField.getValue()).append('/')
            .append(s.taggedField128 == null ? "-" : s.taggedField128.getValue()).append('/')
            .append(s.taggedField129 == null ? "-" : s.taggedField129.getValue()).append(' ');
      }
      return sb.toString();
   }

   /**
    * Encodes a block into a DerBuffer and returns its bytes.
    */
   static byte[] encode(Block b) {
      DerBuffer out = new DerBuffer();
      b.encode(out);
      return out.toByteArray();
   }

   @Test
   public void derFedByteByByteDecodesAsWhole() throws Exception {
      Accuracy a = new Accuracy(new ASN1Integer(1), new ASN1Integer(2), new ASN1Integer(3));
      Accuracy b = new Accuracy(new ASN1Integer(100000), null, new ASN1Integer(999));
      // b leaves out its middle field, which shows as - in the rendered fields.
      byte[] der = new DERSet(new ASN1Encodable[] { a, b }).getEncoded(ASN1Encoding.DER);

      AccuracySet whole = new AccuracySet();
      assertEquals(der.length, whole.decode(der, 0));
      AccuracySet pieces = new AccuracySet();
      for (int i = 0; i < der.length; i++) {
         assertFalse(pieces.complete);
         // Every single byte is consumed, and the set stays incomplete until the last byte
         // arrives.
         assertEquals(1, pieces.decode(new byte[] { der[i] }, 0));
      }
      assertTrue(whole.complete && pieces.complete);
      assertEquals("1/2/3 100000/-/999 ", fields(whole));
      assertEquals(fields(whole), fields(pieces));
      // Re-encoding the pieced-together set gives back the same DER, and a child alone encodes as
      // its Accuracy does.
      assertArrayEquals(der, encode(pieces));
      assertArrayEquals(b.getEncoded(ASN1Encoding.DER), encode(pieces.getChild(1)));
   }

   @Test
   public void indefiniteLengthResumesAcrossPieces() {
      // SET { Accuracy(5), Accuracy(7, [1] 9) } of indefinite length, cut inside the second child
      byte[] ber = Hex.decode("3180" + "3003020105" + "3006020107810109" + "0000");
      AccuracySet set = new AccuracySet();
      // The first 9 bytes are the 2-byte SET header, the 5-byte first child and the second child's
      // 2-byte header, so both children exist but the set is not complete.
      assertEquals(9, set.decode(Arrays.copyOf(ber, 9), 0));
      assertEquals(2, set.childCount());
      assertFalse(set.complete);
      assertEquals(ber.length - 9, set.decode(Arrays.copyOfRange(ber, 9, ber.length), 0));
      assertTrue(set.complete);
      assertEquals("5/-/- 7/-/9 ", fields(set));
      // The re-encoding is DER: definite length 0x0d = 13 (5 + 8 child bytes) and no
      // end-of-contents octets.
      assertArrayEquals(Hex.decode("310d" + "3003020105" + "3006020107810109"), encode(set));

      // unknown content of indefinite length ends at its end-of-contents octets, even cut between them
      byte[] nested = Hex.decode("3080" + "3080020105" + "0000" + "0000");
      // Feeds one byte at a time, so each end-of-contents pair is also cut between its two octets.
      DriverHelper any = new DriverHelper();
      for (int i = 0; i < nested.length; i++) {
         assertFalse(any.complete);
         any.decode(new byte[] { nested[i] }, 0);
      }
      assertTrue(any.complete);
      // length is the 11 input bytes less 2, so 9.
      assertEquals(nested.length - 2, any.length);

      // a long-form length, read in pieces and written again
      byte[] octets = new byte[300];
      // Tag 4 with a two-byte long-form length 0x01 0x28 = 256 + 40 = 296, so 4 header bytes and
      // 296 content bytes fill all 300.
      octets[0] = 4;
      octets[1] = (byte)0x82;
      octets[2] = 1;
      octets[3] = 40;
      DriverHelper string = new DriverHelper();
      // The first piece stops inside the length, after the first of its two bytes.
      string.decode(Arrays.copyOf(octets, 3), 0);
      string.decode(Arrays.copyOfRange(octets, 3, 300), 0);
      assertTrue(string.complete);
      assertEquals(296, string.length);
      // Encoding writes the same long-form header and content back.
      assertArrayEquals(octets, encode(string));
   }
}
