package DalveVo;

/**
 * One entry of an archive component: its name and folder in the archive, the local file its data
 * comes from (none for data the archive holds), size, time and attributes.
 */
public class ArchiveEntry {
  /**
   * Empty rather than null, so the path and name join into the full archive name without checks.
   */
  private String fileName = "";
  private String archivePath = "";
  /**
   * null while the entry's data is the archive's own.
   */
  private String sourceFile = null;
  private int compressionLevel = 0;
  private long size = 0;
  private long modifiedTime = 0;
  private int attributes = 0;

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /** The folder part of the name in the archive, ending with "/", or empty. */
  public String getArchivePath() {
    return archivePath;
  }

  public void setArchivePath(String archivePath) {
    this.archivePath = archivePath;
  }

  public String getSourceFile() {
    return sourceFile;
  }

  public void setSourceFile(String sourceFile) {
    this.sourceFile = sourceFile;
  }

  public int getCompressionLevel() {
    return compressionLevel;
  }

  public void setCompressionLevel(int compressionLevel) {
    this.compressionLevel = compressionLevel;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setModifiedTime(long modifiedTime) {
    this.modifiedTime = modifiedTime;
  }

  public int getAttributes() {
    return attributes;
  }

  public void setAttributes(int attributes) {
    this.attributes = attributes;
  }
}
