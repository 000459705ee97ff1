package DalveVo;

/**
 * One item as the archive holds it: its full path, sizes, time, attributes and CRC.
 */
class ArchiveItem {
  public int index;
  public String path;
  public long size;
  // -1: the archive does not tell it per item
  public long compressedSize = -1;
  public long modifiedTime;
  // Windows attributes; 16 marks a directory
  public int attributes;
  /**
   * 0 when the archive stores no CRC for the item, as with modifiedTime and no date.
   */
  public long crc;
}
