package DalveVo;

/**
 * A public subkey packet (tag 14).
 */
class PlainSignature extends SignaturePacket {
   public PlainSignature() {
      // Every new instance takes kind 14 before anything else is set.
      this.setKind(14);
   }
}
