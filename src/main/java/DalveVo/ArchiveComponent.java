package DalveVo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Base of the archive components: the entry list, the archive's file name or stream, settings
 * through config, errors, and the data events sent to the listener.
 */
public abstract class ArchiveComponent {
  /**
   * Sent as the event data when the written bytes are not passed on.
   */
  protected final byte[] emptyData = SystemConstants.EMPTY_BYTES;
  protected String archiveName = "";
  protected InputStream archiveStream = null;
  /**
   * Holds ArchiveEntry objects; the raw Vector means callers cast.
   */
  protected Vector entries = new Vector();
  protected int flags = 0;
  protected ArchiveEventListener listener = null;
  // 1 once the entry list is loaded from the archive
  protected int state = 0;
  // when set, a save stops before its next entry and the archive stays as it was
  protected boolean terminated = false;
  protected long progressPosition = 0;
  protected long progressTotal = 0;
  // entries whose file name matches are left out by saveTo
  protected String excludePattern = "";
  // entries with any of these attribute bits are left out when saving
  protected int attributeMask = 0;
  private boolean writeToProgressEvent = false;
  private boolean skipDirectories = false;
  private boolean busy = false;

  /**
   * owner is the object that holds the component; nothing here depends on it.
   */
  protected ArchiveComponent(Object owner) {
  }

  /** Adds an entry to the list. */
  protected abstract void addItem();

  /** Reads entry index again after its local file changed. */
  protected abstract void updateEntry(int index) throws ArchiveException;

  protected abstract void prepareWriter() throws IOException, ArchiveException;

  protected abstract void finishUpdate() throws IOException;

  /** Lets go of the open archive. */
  protected abstract void cleanup() throws IOException;

  public void setArchiveName(String value) throws ArchiveException {
    // null is stored as "", which means no archive name.
    archiveName = value == null ? "" : value;
    // A file name replaces any stream, and the entry list must be loaded again.
    archiveStream = null;
    resetState();
  }

  public boolean isSkipDirectories() {
    return skipDirectories;
  }

  public boolean isWriteToProgressEvent() {
    return writeToProgressEvent;
  }

  /** When set, data events carry the bytes written. */
  public void setWriteToProgressEvent(boolean value) {
    writeToProgressEvent = value;
  }

  /** Applies a "name=value" setting, or answers the query "name". */
  public String config(String setting) throws ArchiveException {
    return handleConfig(new ConfigRequest(setting));
  }

  /** Settings no subclass knows are ignored and answer empty. */
  protected String handleConfig(ConfigRequest request) throws ArchiveException {
    return "";
  }

  /** Adds the entry name (a path in the archive) with the data of the local file sourceFile. */
  public void addFile(String name, String sourceFile) throws ArchiveException {
    addItem();
    // addItem appends, so the new entry is the last element.
    ArchiveEntry entry = (ArchiveEntry) entries.lastElement();
    entry.setFileName(toFileName(name));
    entry.setArchivePath(toPathName(name));
    // The index of the entry just added.
    setSourceFile(entries.size() - 1, sourceFile);
  }

  /** Gives entry index the data of the local file sourceFile, in place of what the archive holds. */
  public void setSourceFile(int index, String sourceFile) throws ArchiveException {
    ( (ArchiveEntry) entries.get(index)).setSourceFile(sourceFile);
    // The subclass reads the entry again from its new local file.
    updateEntry(index);
  }

  /** Forgets the archive and its entries. */
  public void reset() throws ArchiveException {
    try {
      // A cleanup failure is thrown as ArchiveException, and then the entries and name are left as
      // they were.
      cleanup();
    }
    catch (IOException e) {
      handleException(e);
    }
    entries.clear();
    archiveName = "";
    archiveStream = null;
    resetState();
  }

  protected void fireDataEvent(byte[] data, int length, String fileName, long position) {
    if (listener == null) {
      return;
    }
    // Calls made from inside the event find the component busy.
    busy = true;
    try {
      // Bytes go out only when WriteToProgressEvent is on and data is not null; otherwise the
      // listener gets an empty array, never null.
      listener.onData(fileName, writeToProgressEvent && data != null ? data : emptyData, length, position);
    }
    finally {
      // Cleared even when the listener throws.
      busy = false;
    }
  }

  protected boolean isBusy() {
    return busy;
  }

  protected void raiseError(int code, String message) throws ArchiveException {
    throw new ArchiveException(code, message);
  }

  protected void resetState() {
    state = 0;
  }

  protected void handleException(Exception e) throws ArchiveException {
    // Archive errors pass through unchanged; any other exception is wrapped with code 0.
    throw e instanceof ArchiveException ? (ArchiveException) e : new ArchiveException(e);
  }

  /** The part of an archive path after its last "/". */
  protected String toFileName(String path) {
    // A path with no "/" comes back whole, since lastIndexOf gives -1 and the substring starts at
    // 0.
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** The folder part of an archive path, up to and with its last "/". */
  protected String toPathName(String path) {
    // "a/b/c.txt" gives "a/b/"; a path with no "/" gives "".
    return path.substring(0, path.lastIndexOf('/') + 1);
  }

  /** Wildcard match: "*" stands for any run of characters, "?" for one; an empty pattern matches nothing. */
  protected boolean matchesPattern(String name, String pattern, boolean caseSensitive) {
    if (pattern == null || pattern.isEmpty()) {
      return false;
    }
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      // Every other character is quoted, so "." and other regex symbols match only themselves.
      regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    int options = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
    // The whole name must match, not just part of it.
    return Pattern.compile(regex.toString(), options).matcher(name).matches();
  }
}
