package DalveVo;

/**
 * An entry of ArchiveUpdater: one kept from the archive, or one added or replaced from a local
 * file.
 */
public class UpdateEntry extends ArchiveEntry {
  private long compressedSize = -1;
  private String password = "";
  private long crc = 0;
  private long entryIndex = -1;

  public void setCompressedSize(long compressedSize) {
    this.compressedSize = compressedSize;
  }

  public void setPassword(String password) {
    this.password = password == null ? "" : password;
  }

  /** True when the entry is stored under a password. */
  public boolean isEncrypted() {
    return !password.isEmpty();
  }

  public void setCrc(long crc) {
    this.crc = crc;
  }

  /** The entry's position in the source archive, or -1 for an entry the archive does not hold. */
  public long getEntryIndex() {
    return entryIndex;
  }

  public void setEntryIndex(long entryIndex) {
    this.entryIndex = entryIndex;
  }

  /**
   * Where the entry's data lies in the source archive, counted from 1; 0 when the data comes from
   * a local file, which makes the entry one to add.
   */
  public long getSourceOffset() {
    return getSourceFile() != null ? 0 : entryIndex + 1;
  }
}
