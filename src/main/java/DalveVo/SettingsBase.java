package DalveVo;

/**
 * A secret key packet, which also keeps the user id of the key it belongs to.
 */
class SettingsBase extends SignaturePacket {
   /**
    * Null until setUserId is called.
    */
   protected String userId;

   public SettingsBase() {
      this.setKind(5);
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }
}
