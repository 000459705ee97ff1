package DalveVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGInputStream;
import org.bouncycastle.bcpg.PublicKeyPacket;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

/**
 * An OpenPGP key packet: a public or secret key or subkey (tags 6, 14, 5 and 7), of version 4, 5
 * or 6. The packet contents are read with Bouncy Castle.
 */
class SignaturePacket extends Packet {
   protected byte[] body = new byte[0];

   /**
    * Reads one encoded key packet.
    */
   public void parse(byte[] encoded) {
      byte[][] parts = Packet.split(encoded);
      this.setKind(Packet.tagOf(parts[0]));
      this.body = parts[1];
      // The result is discarded: the call only checks that Bouncy Castle can read the key, and it
      // throws otherwise.
      this.toPublicKey();
   }

   /**
    * A full copy of a packet, its tag included.
    */
   public void readFrom(SignaturePacket source) {
      // The body is cloned so the two packets never share an array.
      this.tag = source.tag;
      this.body = source.body.clone();
   }

   /**
    * Copies the key into this packet's kind: a public packet takes only the public part of a
    * secret source, a secret one takes the body as it is.
    */
   public void copyFrom(SignaturePacket source) {
      // This packet keeps its own tag; only the body comes from the source.
      this.body = this.isSecret() ? source.body.clone() : source.getPublicBody();
   }

   public int getVersion() {
      // The first body octet is the version. An empty body throws here.
      return this.body[0] & 255;
   }

   /**
    * The key's creation time in milliseconds.
    */
   public long getCreationTime() {
      // Octets 1 to 4 hold seconds. The mask reads them unsigned: if toInt returns -1, the result
      // is 4294967295 × 1000 ms.
      return ((long)ByteUtil.toInt(this.body, 1, 4) & 4294967295L) * 1000L;
   }

   /**
    * Appends the data whose digest is the key's fingerprint: 0x99 and a two-octet length for
    * version 4, 0x9A or 0x9B and a four-octet length for versions 5 and 6, then the public part.
    */
   public void hashCore(PacketBuffer out) {
      byte[] pub = this.getPublicBody();
      switch (this.getVersion()) {
         case 4:
            // 153 is 0x99. The two-octet length limits a version 4 public part to 65535 octets.
            out.writeUint8(153);
            out.writeUint16(pub.length);
            break;
         case 5:
         case 6:
            // 149 + 5 = 154 (0x9A) and 149 + 6 = 155 (0x9B).
            out.writeUint8(149 + this.getVersion());
            out.writeInt32(pub.length);
            break;
         default:
            throw new SendManagerException(119, "Key version " + this.getVersion() + " is not supported.");
      }

      out.writeBytes(pub);
   }

   /**
    * The fingerprint data of hashCore followed by the eight-octet key id as its trailer: the last
    * eight fingerprint octets for version 4, the first eight for versions 5 and 6.
    */
   public void hashWithTrailer(PacketBuffer out) {
      PacketBuffer data = new PacketBuffer();
      this.hashCore(data);
      PacketBuffer fingerprint = new PacketBuffer();
      Util.hash(data.getData(), data.getLength(), fingerprint);
      out.writeBytes(data.getData(), 0, data.getLength());
      // The eight-octet trailer assumes the digest is at least eight octets long.
      int from = this.getVersion() == 4 ? fingerprint.getLength() - 8 : 0;
      out.writeBytes(fingerprint.getData(), from, 8);
   }

   /**
    * Appends the packet; with a name, as ASCII armor that carries the name as its comment.
    */
   public void writeTo(String name, PacketBuffer out) {
      byte[] encoded = encode(this.tag, this.body);
      if (name == null) {
         out.writeBytes(encoded);
         return;
      }

      ByteArrayOutputStream armored = new ByteArrayOutputStream();
      Hashtable<String, String> headers = new Hashtable<>();
      headers.put(ArmoredOutputStream.COMMENT_HDR, name);
      // The armor is closed before its bytes are taken, because closing writes the checksum and
      // the end line.
      try (ArmoredOutputStream armor = new ArmoredOutputStream(armored, headers)) {
         armor.write(encoded);
      } catch (IOException e) {
         throw new SendManagerException(e);
      }

      out.writeBytes(armored.toByteArray());
   }

   boolean isSecret() {
      return this.tag == 5 || this.tag == 7;
   }

   /**
    * The body without the secret part, which follows the public part.
    */
   byte[] getPublicBody() {
      if (!this.isSecret()) {
         return this.body.clone();
      }

      try {
         // Reading the secret body as a public subkey packet (tag 14) gives its public fields, and
         // getEncodedContents re-encodes only those.
         return ((PublicKeyPacket)read(14, this.body)).getEncodedContents();
      } catch (IOException e) {
         throw new SendManagerException(e);
      }
   }

   /**
    * The public key as Bouncy Castle reads it.
    */
   PGPPublicKey toPublicKey() {
      // The primary keys (5, 6) are read as tag 6 and the subkeys (7, 14) as tag 14.
      int publicTag = this.tag == 5 || this.tag == 6 ? 6 : 14;
      try {
         return new PGPPublicKey((PublicKeyPacket)read(publicTag, this.getPublicBody()),
            new BcKeyFingerprintCalculator());
      } catch (IOException | PGPException | ClassCastException e) {
         throw new SendManagerException(119, "Not a valid key packet: " + e.getMessage());
      }
   }

   private static org.bouncycastle.bcpg.Packet read(int tag, byte[] body) throws IOException {
      return new BCPGInputStream(new ByteArrayInputStream(encode(tag, body))).readPacket();
   }

   private static byte[] encode(int tag, byte[] body) {
      PacketBuffer out = new PacketBuffer();
      // This is a new-format header: 0xC0 | 6 gives 0xC6.
      out.writeUint8(192 | tag);
      FrameCodec.writeLength(out, body.length, false);
      out.writeBytes(body);
      return out.toByteArray();
   }
}
