package DalveVo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.bouncycastle.bcpg.BCPGInputStream;
import org.bouncycastle.bcpg.sig.IssuerFingerprint;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;

/**
 * An OpenPGP signature packet on a key, such as a subkey binding (0x18) or a subkey revocation
 * (0x28), read with Bouncy Castle from its header and body. Its tag is that of the key packet
 * that issues it: 14 (a subkey) for a primary key binding signature (0x19), else 6 (the primary
 * key).
 */
class KeyPacket extends Packet {
   private byte[] keyPayload;
   private byte[] keyHeader;
   private PGPSignature signature;

   /**
    * Resets to no signature and kind 6, so a null input or a failed parse leaves no earlier
    * signature behind.
    */
   public void initialize() {
      this.keyPayload = null;
      this.keyHeader = null;
      this.signature = null;
      this.setKind(6);
   }

   /**
    * Sets the packet from its body and its header.
    */
   public void setKeyData(byte[] payload, byte[] header) {
      this.initialize();
      if (payload == null || header == null) {
         return;
      }

      // PGPSignature reads a whole packet, so the header, with the tag and length, goes before the
      // body.
      byte[] encoded = new byte[header.length + payload.length];
      System.arraycopy(header, 0, encoded, 0, header.length);
      System.arraycopy(payload, 0, encoded, header.length, payload.length);
      try {
         this.signature = new PGPSignature(new BCPGInputStream(new ByteArrayInputStream(encoded)));
      } catch (IOException | PGPException | RuntimeException e) {
         // The fields stay as initialize left them, because they are set only after the parse
         // succeeds.
         throw new SendManagerException(119, "Not a valid signature packet: " + e.getMessage());
      }

      this.keyPayload = payload;
      this.keyHeader = header;
      // getKind now reads the parsed signature type: a primary key binding (0x19) gets kind 14,
      // and any other type gets 6.
      this.setKind(this.getKind() == PGPSignature.PRIMARYKEY_BINDING ? 14 : 6);
   }

   public byte[] getKeyPayload() {
      return this.keyPayload;
   }

   public byte[] getKeyHeader() {
      return this.keyHeader;
   }

   /**
    * Whether a signature is set and its own validity period has not run out.
    */
   public boolean isValid() {
      if (this.signature == null) {
         return false;
      }

      // The mask reads the period as unsigned 32 bits, so a cast that gave -2147483648 becomes
      // 2147483648 seconds. The period is added in milliseconds to the creation time; 86400 means
      // one day after creation.
      long validity = (long)this.getValidity() & 4294967295L;
      return validity == 0L || Util.now() < this.signature.getCreationTime().getTime() + validity * 1000L;
   }

   /**
    * The signature's validity period in seconds after its creation; 0 when it does not expire.
    */
   public int getValidity() {
      PGPSignatureSubpacketVector hashed = this.getHashed();
      // The long period is cast to int here, and isValid masks it back to unsigned.
      return hashed == null ? 0 : (int)hashed.getSignatureExpirationTime();
   }

   /**
    * The key expiration time the signature gives, in seconds after the key's creation; 0 for none.
    */
   public int getExpirationSeconds() {
      PGPSignatureSubpacketVector hashed = this.getHashed();
      return hashed == null ? 0 : (int)hashed.getKeyExpirationTime();
   }

   /**
    * The signature type; -1 when no signature is set.
    */
   public int getKind() {
      return this.signature == null ? -1 : this.signature.getSignatureType();
   }

   /**
    * The key id of the issuer.
    */
   public long getKeyId() {
      // 0 when no signature is set.
      return this.signature == null ? 0L : this.signature.getKeyID();
   }

   /**
    * The issuer fingerprint that the signature carries, or an empty array.
    */
   public byte[] getFingerprint() {
      PGPSignatureSubpacketVector hashed = this.getHashed();
      IssuerFingerprint issuer = hashed == null ? null : hashed.getIssuerFingerprint();
      return issuer == null ? new byte[0] : issuer.getFingerprint();
   }

   /**
    * Checks the signature, made by signer over the binding of signer and key.
    */
   public boolean verify(SignaturePacket signer, SignaturePacket key) {
      if (this.signature == null) {
         return false;
      }

      PGPPublicKey signerKey = signer.toPublicKey();
      try {
         // The verifier must be initialised with the signer's public key before the certification
         // over signer and key is checked.
         this.signature.init(new BcPGPContentVerifierBuilderProvider(), signerKey);
         return this.signature.verifyCertification(signerKey, key.toPublicKey());
      } catch (PGPException e) {
         // Bouncy Castle failures become error 119, the same code as an unreadable packet.
         throw new SendManagerException(119, "Subkey signature cannot be checked: " + e.getMessage());
      }
   }

   private PGPSignatureSubpacketVector getHashed() {
      return this.signature == null ? null : this.signature.getHashedSubPackets();
   }
}
