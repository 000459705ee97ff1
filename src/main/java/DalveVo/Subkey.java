/*
 * Holds one key entry: a primary key packet, a signature packet, a list of extra key packets and a
 * state code. setSignature chooses the signature class from the source tag. The fingerprint
 * methods hash the signature into reusable buffers and return hex, and the copy methods rebuild
 * key packets from payload and header. verifySubkeyBinding checks a binding signature against the
 * listed keys and records the result in state. The constructor leaves signature null, so
 * signature-based methods need setSignature or a copy first.
 */
package DalveVo;

import java.util.Vector;

class Subkey extends FrameBase implements Cloneable {
   /**
    * Starts at 1; verifySubkeyBinding moves it to 2 or 4, and copyFrom, copyTo and clone carry it
    * over.
    */
   private int state;
   private KeyPacket primaryKey = new KeyPacket();
   private SignaturePacket signature;
   /**
    * A raw Vector holding KeyPacket elements; collectPackets casts them to Packet.
    */
   private Vector subkeys = new Vector();
   private PacketBuffer fingerprint = new PacketBuffer();
   private PacketBuffer trailerFingerprint = new PacketBuffer();

   public Subkey() {
      this.state = 1;
      this.primaryKey.initialize();
      this.signature = null;
   }

   public void setSignature(SignaturePacket source) {
      // Tag 7 selects DefaultSettings and any other tag selects PlainSignature; either way the new
      // object then reads its content from source.
      if (source.getTag() == 7) {
         this.signature = new DefaultSettings();
      } else {
         this.signature = new PlainSignature();
      }

      this.signature.readFrom(source);
   }

   public SignaturePacket getSignature() {
      return this.signature;
   }

   public void setPrimaryKey(KeyPacket key) {
      // Passes key's payload and header to this object's own packet; the packet object itself is
      // not replaced.
      this.primaryKey.setKeyData(key.getKeyPayload(), key.getKeyHeader());
   }

   public boolean isValidKey() {
      return this.primaryKey.isValid();
   }

   public int getValidity() {
      return this.primaryKey.getValidity();
   }

   public void addSubkey(KeyPacket key) {
      this.subkeys.add(key);
   }

   public String computeFingerprint() {
      this.fingerprint.reset();
      PacketBuffer buffer = new PacketBuffer();
      // Serializes the signature's core into a fresh buffer, hashes that into the fingerprint
      // buffer after its reset, and returns the hex form; signature must already be set.
      this.signature.hashCore(buffer);
      Util.hash(buffer.getData(), buffer.getLength(), this.fingerprint);
      return this.fingerprint.toHex();
   }

   /**
    * Same as computeFingerprint, but hashes the signature together with its trailer.
    */
   public String computeTrailerFingerprint() {
      this.trailerFingerprint.reset();
      PacketBuffer buffer = new PacketBuffer();
      this.signature.hashWithTrailer(buffer);
      Util.hash(buffer.getData(), buffer.getLength(), this.trailerFingerprint);
      return this.trailerFingerprint.toHex();
   }

   public int getSignatureVersion() {
      return this.signature.getVersion();
   }

   public long getCreationTime() {
      return this.signature.getCreationTime();
   }

   public int getExpirationSeconds() {
      return this.primaryKey.getExpirationSeconds();
   }

   public boolean hasEmbeddedSignature() {
      for(int i = 0; i < this.subkeys.size(); ++i) {
         // Only the extra key packets are checked for kind 40, not the primary key.
         if (((KeyPacket)this.subkeys.get(i)).getKind() == 40) {
            return true;
         }
      }

      return false;
   }

   public boolean isExpired() {
      long created = this.getCreationTime();
      // expiration is stored as an unsigned 32-bit number of seconds
      long expirationSeconds = (long)this.getExpirationSeconds() & 4294967295L;
      // Zero means no expiry. Example: created at 1,000,000 ms with 60 seconds, the key expires
      // once now exceeds 1,060,000. A stored -1 masks to 4294967295 seconds instead of becoming
      // negative.
      return expirationSeconds > 0L && Util.now() > created + expirationSeconds * 1000L;
   }

   public void copyFrom(Subkey other, String userId) {
      this.state = other.state;
      if (other.signature != null) {
         // Unlike copyTo, the copy is a DefaultSettings whatever the source tag, and its user id
         // is then overwritten.
         this.signature = new DefaultSettings();
         DefaultSettings copied = (DefaultSettings)this.signature;
         copied.copyFrom(other.signature);
         copied.setUserId(userId);
      }

      this.setPrimaryKey(other.primaryKey);

      // Packets are appended to this object's list, so entries already present stay ahead of the
      // copied ones.
      for(int i = 0; i < other.subkeys.size(); ++i) {
         KeyPacket copy = new KeyPacket();
         KeyPacket source = (KeyPacket)other.subkeys.get(i);
         copy.setKeyData(source.getKeyPayload(), source.getKeyHeader());
         this.subkeys.add(copy);
      }

   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      Subkey copy = new Subkey();
      // Passing false keeps tag-7 signatures as DefaultSettings; the new Subkey's constructor has
      // already initialized its primary key before copyTo overwrites the data.
      this.copyTo(copy, false);
      return copy;
   }

   public void copyTo(Subkey target, boolean plain) {
      target.state = this.state;
      if (this.signature != null) {
         if (this.signature.getTag() == 7) {
            // With plain set, a tag-7 signature becomes a PlainSignature filled through copyFrom
            // rather than readFrom.
            if (plain) {
               target.signature = new PlainSignature();
               target.signature.copyFrom(this.signature);
            } else {
               target.signature = new DefaultSettings();
               target.signature.readFrom((DefaultSettings)this.signature);
            }
         } else {
            target.signature = new PlainSignature();
            target.signature.readFrom(this.signature);
         }
      }

      target.setPrimaryKey(this.primaryKey);

      for(int i = 0; i < this.subkeys.size(); ++i) {
         KeyPacket copy = new KeyPacket();
         KeyPacket source = (KeyPacket)this.subkeys.get(i);
         copy.setKeyData(source.getKeyPayload(), source.getKeyHeader());
         target.subkeys.add(copy);
      }

   }

   public void collectPackets(Vector packets) {
      // A revoked primary key is left out, while each extra key packet is added.
      if (!KeyUtil.isRevoked(this.primaryKey)) {
         packets.add(this.primaryKey);
      }

      for(int i = 0; i < this.subkeys.size(); ++i) {
         packets.add((Packet)this.subkeys.get(i));
      }

   }

   public void writeTo(String name, PacketBuffer buffer) {
      this.signature.writeTo(name, buffer);
   }

   public void verifySubkeyBinding(SignaturePacket bindingSignature) {
      // state 2 marks a verified binding, state 4 a revoked key
      if (this.state != 2 && this.state != 4) {
         // A revoked primary key ends in state 4 without any signature check.
         if (KeyUtil.isRevoked(this.primaryKey)) {
            this.state = 4;
         } else {
            boolean found;
            int i;
            // For a tag-6 primary key, the binding signature is hashed with its trailer and keys
            // are found by key id. Otherwise only the core is hashed, and keys are matched by
            // fingerprint through startsWith with 8.
            if (this.primaryKey.getTag() == 6) {
               found = false;
               PacketBuffer hashed = new PacketBuffer();
               bindingSignature.hashWithTrailer(hashed);
               if (hashed.containsKeyId(this.primaryKey.getKeyId())) {
                  found = true;
                  // Each matching key must verify. One failure throws code 119 and leaves state
                  // unchanged, so a later call checks again.
                  if (!this.primaryKey.verify(bindingSignature, this.signature)) {
                     throw new SendManagerException(119, "Subkey signature is not valid.");
                  }
               }

               for(i = 0; i < this.subkeys.size(); ++i) {
                  KeyPacket subkey = (KeyPacket)this.subkeys.get(i);
                  if (hashed.containsKeyId(subkey.getKeyId())) {
                     found = true;
                     if (!subkey.verify(bindingSignature, this.signature)) {
                        throw new SendManagerException(119, "Subkey signature is not valid.");
                     }
                  }
               }

               // At least one key, primary or extra, must match, or the call fails.
               if (!found) {
                  throw new SendManagerException(119, "Subkey signature is not found.");
               }
            } else {
               found = false;
               PacketBuffer hashed = new PacketBuffer();
               bindingSignature.hashCore(hashed);
               if (hashed.startsWith(this.primaryKey.getFingerprint(), 8)) {
                  found = true;
                  if (!this.primaryKey.verify(bindingSignature, this.signature)) {
                     throw new SendManagerException(119, "Subkey signature is not valid.");
                  }
               }

               for(i = 0; i < this.subkeys.size(); ++i) {
                  KeyPacket subkey = (KeyPacket)this.subkeys.get(i);
                  if (hashed.startsWith(subkey.getFingerprint(), 8)) {
                     found = true;
                     if (!subkey.verify(bindingSignature, this.signature)) {
                        throw new SendManagerException(119, "Subkey signature is not valid.");
                     }
                  }
               }

               if (!found) {
                  throw new SendManagerException(119, "Subkey signature is not found.");
               }
            }

            this.state = 2;
         }
      }

   }
}
