package DalveVo;

import java.util.Vector;

/**
 * An archive whose entries can be listed, changed and saved back.
 */
public interface UpdatableArchive {
  /** Loads the entry list from the archive. */
  void execute() throws ArchiveException;

  /** Writes the archive again with every entry, the added and replaced ones taken from their files. */
  void save() throws ArchiveException;

  /** Like save, with only the entries whose file name matches pattern. */
  void saveTo(String pattern) throws ArchiveException;

  Vector getEntries();

  void setFlags(int value) throws ArchiveException;

  /** Archive data written: len bytes of buf from off. */
  void onDataWritten(byte[] buf, int off, int len);
}
