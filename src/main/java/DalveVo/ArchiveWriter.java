package DalveVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Vector;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

/**
 * The archive engine of ArchiveUpdater, on commons-compress's 7z reader and writer: lists the
 * items of an archive and writes a new one from the kept items and the added files.
 */
class ArchiveWriter {
  private SevenZFile reader;
  private String password = "";
  private List<SevenZArchiveEntry> items = new ArrayList<>();
  /**
   * Indexes of updater entries queued by addEntry; reopen clears them.
   */
  private final BitSet added = new BitSet();

  /** Reads the item list; password opens an encrypted archive. */
  public void open(ArchiveSource source, String password) throws IOException {
    // null is stored as "", meaning no password.
    this.password = password == null ? "" : password;
    reopen(source);
  }

  /** Reads the item list again from source, with the password given to open. */
  public void reopen(ArchiveSource source) throws IOException {
    // The previous reader is closed first, so only one is ever open.
    close();
    SevenZFile.Builder builder = SevenZFile.builder().setSeekableByteChannel(source.getChannel());
    if (!password.isEmpty()) {
      builder.setPassword(password);
    }
    reader = builder.get();
    items = new ArrayList<>();
    reader.getEntries().forEach(items::add);
    // Queued indexes refer to the old list, so they are dropped.
    added.clear();
  }

  public int getItemCount() {
    return items.size();
  }

  public ArchiveItem getItem(int index) {
    SevenZArchiveEntry entry = items.get(index);
    ArchiveItem item = new ArchiveItem();
    item.index = index;
    item.path = entry.getName();
    item.size = entry.getSize();
    item.modifiedTime = entry.getHasLastModifiedDate() ? entry.getLastModifiedDate().getTime() : 0;
    // Without stored attributes, a directory gets 16 (the directory bit) and a file gets 0.
    item.attributes = entry.getHasWindowsAttributes() ? entry.getWindowsAttributes() : entry.isDirectory() ? 16 : 0;
    item.crc = entry.getHasCrc() ? entry.getCrcValue() : 0;
    return item;
  }

  public void close() throws IOException {
    if (reader != null) {
      reader.close();
      reader = null;
    }
  }

  /** Queues entry index of the updater's list, whose data comes from its local file. */
  public void addEntry(UpdateHandler handler, int index) {
    added.set(index);
  }

  /**
   * Writes the included entries, kept items copied from source and queued ones read from their
   * files, to a temporary file in tempPath (beside the archive when empty), which then takes the
   * archive's place. The updater's list then describes the new archive.
   */
  public void write(UpdateHandler handler, String tempPath, ArchiveSource source) throws IOException, ArchiveException {
    ArchiveUpdater updater = handler.getUpdater();
    if (updater.archiveName.equals("")) {
      throw new ArchiveException(119, "A valid archive filename must be specified.");
    }
    File target = new File(updater.archiveName).getAbsoluteFile();
    // By default the temporary file goes in the archive's folder, so the final move stays within
    // that folder.
    File temp = File.createTempFile("update", ".tmp", tempPath.equals("") ? target.getParentFile() : new File(tempPath));
    Vector entries = updater.getEntries();
    List<Object> written = new ArrayList<>();
    String newPassword = updater.getPassword();
    try {
      try (SevenZOutputFile out = newPassword.isEmpty() ? new SevenZOutputFile(temp) : new SevenZOutputFile(temp, newPassword.toCharArray())) {
        for (int i = 0; i < entries.size(); i++) {
          UpdateEntry entry = (UpdateEntry) entries.get(i);
          // A non-zero source offset marks an entry whose data the archive already holds.
          boolean kept = entry.getSourceOffset() != 0;
          // Entries the handler leaves out, and new entries never queued, are not written, so they
          // drop out of the archive.
          if (!handler.isIncluded(i) || !kept && !added.get(i)) {
            continue;
          }
          // Checked before each entry; the temporary file is deleted and the archive stays as it
          // was.
          if (updater.terminated) {
            throw new AbortException();
          }
          String name = entry.getArchivePath() + entry.getFileName();
          SevenZArchiveEntry item;
          InputStream data = null;
          if (kept) {
            // A kept item copies its directory flag, time and attributes from the old item, under
            // a name that may have changed.
            SevenZArchiveEntry old = items.get((int) entry.getEntryIndex());
            item = new SevenZArchiveEntry();
            item.setName(name);
            item.setDirectory(old.isDirectory());
            if (old.getHasLastModifiedDate()) {
              item.setLastModifiedTime(old.getLastModifiedTime());
            }
            item.setWindowsAttributes(old.getWindowsAttributes());
            item.setHasWindowsAttributes(old.getHasWindowsAttributes());
            // Items without a stream, such as directories, are written with no data.
            data = old.hasStream() ? reader.getInputStream(old) : null;
          }
          else {
            File file = new File(entry.getSourceFile());
            item = out.createArchiveEntry(file, name);
            // Anything that is not a regular file, such as a directory, gets an entry with no
            // data.
            data = file.isFile() ? new FileInputStream(file) : null;
          }
          // 7-Zip's filter option: x86 code goes through the BCJ filter before LZMA2.
          if (updater.isEnableFilter() && name.matches("(?i).*\\.(exe|dll|sys)")) {
            item.setContentMethods(new SevenZMethodConfiguration(SevenZMethod.BCJ_X86_FILTER), new SevenZMethodConfiguration(SevenZMethod.LZMA2));
          }
          out.putArchiveEntry(item);
          if (data != null) {
            try (InputStream in = data) {
              byte[] buf = new byte[65536];
              for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                // progressPosition counts the bytes written across all entries.
                updater.progressPosition += n;
                updater.onEntryDataWritten(i, buf, 0, n);
              }
            }
          }
          out.closeArchiveEntry();
          written.add(entry);
        }
      }
      // The archive is replaced only after the writer has closed and the new file is complete.
      Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    finally {
      // After a successful move the temporary file is already gone; after a failure this removes
      // the partial file.
      temp.delete();
    }
    // Only the entries actually written stay in the list, in their order.
    entries.retainAll(written);
    for (int i = 0; i < entries.size(); i++) {
      UpdateEntry entry = (UpdateEntry) entries.get(i);
      entry.setSourceFile(null);
      // Indexes now follow the order of items in the new archive.
      entry.setEntryIndex(i);
    }
  }
}
