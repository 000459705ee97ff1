package DalveVo;

/**
 * A record whose kind can be set; for an OpenPGP packet the kind is its packet tag.
 */
interface SettingsRecord {
   /**
    * Kinds are plain ints; a key packet's kind is one of the tags 5, 6, 7 or 14.
    */
   void setKind(int kind);
}
