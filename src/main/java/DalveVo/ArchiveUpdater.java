/*
 * Reads an existing archive's entry list and writes an updated archive that keeps, drops or adds
 * entries. execute opens the source through openArchive, builds a fresh ArchiveWriter, mirrors the
 * writer's items into the entries list and closes both again. save and saveTo run doUpdate, which
 * calls execute first unless state is already 1, reopens the writer, marks each entry included or
 * excluded on an UpdateHandler, hands entries whose source offset is zero to addEntry and then
 * writes. The open source is cached in archiveHandle and shared by openArchive, prepareWriter,
 * finishUpdate and closeWriter.
 */
package DalveVo;

import java.io.IOException;
import java.util.Vector;

public class ArchiveUpdater extends ArchiveComponent
    implements UpdatableArchive {
  private boolean enableFilter = true;
  private boolean enableHeaderCompression = true;
  private boolean enableHeaderEncryption = false;
  private String tempPath = "";
  /**
   * In-memory archive image; openArchive reads it only when no stream is set and it holds at least
   * one byte, and setArchiveName clears it so a new name takes effect.
   */
  private byte[] archiveBytes = null;
  private int compressionLevel = 0;
  /**
   * Source opened by openArchive and returned unchanged by later calls until finishUpdate,
   * prepareWriter or closeWriter closes it and sets it back to null.
   */
  private ArchiveSource archiveHandle = null;
  private ArchiveWriter archiveWriter;
  private boolean inheritPermissions = false;
  private String password = "";
  /**
   * Stored and reported only through the BeginFileOnUpdate config key here.
   */
  private boolean beginFileOnUpdate = true;

  @Override
  public void onDataWritten(byte[] data, int offset, int length) {
    // A non-empty slice is copied so listeners get an array of exactly length bytes; a zero or
    // negative length sends the shared emptyData array, and null is passed through as is.
    if (data != null) {
      if (length > 0) {
        byte[] b = new byte[length];
        System.arraycopy(data, offset, b, 0, length);
        data = b;
      }
      else {
        data = emptyData;
      }
    }
    fireDataEvent(data, length, archiveName, progressPosition);
  }

  /**
   * Same copying as onDataWritten, except that a size of zero keeps the caller's array; the event
   * carries the entry's file name, or an empty string when index is outside the list.
   */
  public void onEntryDataWritten(int index, byte[] data, int offset, int size) {
    if (data != null && size > 0) {
      byte[] b = new byte[size];
      System.arraycopy(data, offset, b, 0, size);
      data = b;
    }
    String fileName = "";
    if (index >= 0 && index < entries.size())
      fileName = ((ArchiveEntry) entries.get(index)).getFileName();
    fireDataEvent(data, size, fileName, progressPosition);
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String pwd) throws ArchiveException {
    // Null is stored as an empty string, so the password handed to the writer and to each entry is
    // never null.
    password = pwd == null ? "" : pwd;
  }

  public void setCompressionLevel(int level) {
    compressionLevel = level;
  }

  @Override
  public void setFlags(int value) throws ArchiveException {
    flags = value;
  }

  @Override
  public Vector getEntries() {
    return entries;
  }

  @Override
  protected void addItem() {
    entries.add(new UpdateEntry());
  }

  @Override
  public void setArchiveName(String value) throws ArchiveException {
    super.setArchiveName(value);
    // Dropping the byte image makes openArchive fall back to the new name unless an archive stream
    // is set.
    archiveBytes = null;
  }

  /**
   * Each key known here returns its value as text on a query and stores the request's value
   * otherwise, after which an empty string is returned; keys not matched go to the superclass.
   */
  @Override
  protected String handleConfig(ConfigRequest request) throws ArchiveException {
    if (request.matches("EnableFilter")) {
      if (request.isQuery()) {
        return "" + isEnableFilter();
      }
      else {
        setEnableFilter(request.getBoolean());
      }
    }
    else if (request.matches("writetoprogressevent")) {
      if (request.isQuery()) {
        return "" + isWriteToProgressEvent();
      }
      else {
        setWriteToProgressEvent(request.getBoolean());
      }
    }
    else if (request.matches("EnableHeaderCompression")) {
      if (request.isQuery()) {
        return "" + isEnableHeaderCompression();
      }
      else {
        setEnableHeaderCompression(request.getBoolean());
      }
    }
    else if (request.matches("EnableHeaderEncryption")) {
      if (request.isQuery()) {
        return "" + isEnableHeaderEncryption();
      }
      else {
        setEnableHeaderEncryption(request.getBoolean());
      }
    }
    else if (request.matches("TempPath")) {
      if (request.isQuery()) {
        return "" + getTempPath();
      }
      else {
        setTempPath(request.getString());
      }
    }
    else if (request.matches("Files.CompressionLevel")) {
      if (request.isQuery() && request.getIndex() < entries.size()) {
        return "" + ( (ArchiveEntry) entries.get(request.getIndex())).getCompressionLevel();
      }
      else {
        ( (ArchiveEntry) entries.get(request.getIndex())).setCompressionLevel(request.getInt());
      }
    }
    else if (request.matches("InheritPermissions")) {
      if (request.isQuery()) {
        return "" + inheritPermissions;
      }
      else {
        inheritPermissions = request.getBoolean();
      }
    }
    else if (request.matches("IsEncrypted")) {
      // Read-only: a set request for this key changes nothing and returns an empty string.
      if (request.isQuery()) {
        return "" + isEncrypted();
      }
    }
    else if (request.matches("BeginFileOnUpdate")) {
      if (request.isQuery()) {
        return "" + beginFileOnUpdate;
      }
      else {
        beginFileOnUpdate = request.getBoolean();
      }
    }
    else
      return super.handleConfig(request);

    return "";
  }

  @Override
  protected void updateEntry(int index) throws ArchiveException {
    // Takes size, time and the directory bit from the entry's local file, and the password.
    UpdateEntry entry = (UpdateEntry) entries.get(index);
    java.io.File file = new java.io.File(entry.getSourceFile());
    entry.setSize(file.length());
    entry.setModifiedTime(file.lastModified());
    // Attribute 16 marks a directory; doUpdate tests the same bit when skipping directories.
    entry.setAttributes(file.isDirectory() ? 16 : 0);
    entry.setPassword(password);
  }

  /**
   * True as soon as one entry reports encryption; an empty list gives false.
   */
  private boolean isEncrypted() {
    for (int i = 0; i < entries.size(); i++) {
      if ( ( (UpdateEntry) entries.get(i)).isEncrypted()) {
        return true;
      }
    }
    return false;
  }

  public ArchiveUpdater(Object source, Object oOwner) {
    super(oOwner);
    // Events go to source only when it implements ArchiveEventListener; otherwise the listener
    // field is left untouched here.
    if (source instanceof ArchiveEventListener) {
      listener = (ArchiveEventListener) source;
    }
  }

  @Override
  public void save() throws ArchiveException {
    doUpdate(false, null);
  }

  @Override
  public void saveTo(String pattern) throws ArchiveException {
    doUpdate(true, pattern);
  }

  @Override
  public void execute() throws ArchiveException {
    if (isBusy()) {
      raiseError(125, "Component is busy.");
    }
    // State 1 tells doUpdate that the entry list is loaded, so it skips calling execute again.
    state = 1;
    try {
      // closeWriter also closes the cached source, so openArchive below reads the current stream,
      // bytes or name afresh.
      if (archiveWriter != null) {
        closeWriter();
      }
      archiveWriter = new ArchiveWriter();
      archiveWriter.open(openArchive(), getPassword());
      // The entry list is rebuilt from what the writer found in the source.
      copyEntries(archiveWriter);
      // Closes source and writer after listing; a later save reopens them through prepareWriter.
      finishUpdate();
    }
    catch (Exception x) {
      entries.clear();
      resetState();
      handleException(x);
    }
  }

  @Override
  protected void prepareWriter() throws IOException, ArchiveException {
    // A new writer needs a fresh source, so any cached handle is closed first and openArchive
    // reopens it; an existing writer is pointed at whatever openArchive returns, which is the
    // cached handle while it is still open.
    if (archiveWriter == null) {
      if (archiveHandle != null) {
        archiveHandle.close();
        archiveHandle = null;
      }
      archiveWriter = new ArchiveWriter();
      archiveWriter.open(openArchive(), getPassword());
    }
    else {
      archiveWriter.reopen(openArchive());
    }
  }

  @Override
  protected void finishUpdate() throws IOException {
    if (archiveHandle != null) {
      archiveHandle.seek(0);
      archiveHandle.close();
      archiveHandle = null;
    }
    archiveWriter.close();
  }

  @Override
  protected void cleanup() throws IOException {
    if (archiveWriter != null) {
      closeWriter();
    }
  }

  @Override
  public void reset() throws ArchiveException {
    super.reset();
    // Clears the password after the superclass reset, so entries listed later get an empty
    // password.
    setPassword("");
  }

  /**
   * Sources are tried in order: an archive stream, then a non-empty byte image, then the file name
   * opened read-only; an empty name raises error 119. Any IOException is wrapped in
   * ArchiveException, and the handle is rewound to the start before it is cached.
   */
  public ArchiveSource openArchive() throws ArchiveException {
    if (archiveHandle != null) {
      return archiveHandle;
    }

    try {
      if (archiveStream != null) {
        archiveHandle = new ArchiveSource(archiveStream);
      }
      else if (archiveBytes == null || archiveBytes.length == 0) {
        if (archiveName.equals("")) {
          raiseError(119, "A valid archive filename must be specified.");
        }
        archiveHandle = new ArchiveSource(archiveName, "r");
      }
      else {
        archiveHandle = new ArchiveSource(archiveBytes);
      }
      archiveHandle.seek(0);
    }
    catch (IOException e) {
      throw new ArchiveException(e);
    }

    return archiveHandle;
  }

  public void setEnableFilter(boolean enableFilter) {
    this.enableFilter = enableFilter;
  }

  public boolean isEnableFilter() {
    return enableFilter;
  }

  public boolean isEnableHeaderCompression() {
    return enableHeaderCompression;
  }

  public void setEnableHeaderCompression(boolean enableHeaderCompression) {
    this.enableHeaderCompression = enableHeaderCompression;
  }

  public boolean isEnableHeaderEncryption() {
    return enableHeaderEncryption;
  }

  public void setEnableHeaderEncryption(boolean enableHeaderEncryption) {
    this.enableHeaderEncryption = enableHeaderEncryption;
  }

  public String getTempPath() {
    return tempPath;
  }

  public void setTempPath(String tempPath) {
    this.tempPath = tempPath;
  }

  private void copyEntries(ArchiveWriter aw) throws IOException {
    ArchiveItem entry;
    UpdateEntry ah;
    // Entries are cleared first so each addItem call appends at index i and entries.get(i) returns
    // the entry just created.
    entries.clear();
    int i, cnt = aw.getItemCount();

    for (i = 0; i < cnt; i++) {
      entry = aw.getItem(i);
      addItem();
      ah = (UpdateEntry) entries.get(i);
      // A zero time from the writer leaves the entry's own default time in place.
      if (entry.modifiedTime != 0) {
        ah.setModifiedTime(entry.modifiedTime);
      }
      ah.setFileName(toFileName(entry.path).replace( (char) 160,
                                (char) 225));
      ah.setArchivePath(toPathName(entry.path).replace( (char) 160,
                                (char) 225));
      ah.setSize(entry.size);
      ah.setCompressedSize(entry.compressedSize);
      ah.setAttributes(entry.attributes);
      ah.setPassword(password);
      ah.setCrc(entry.crc);
      ah.setEntryIndex((long) entry.index);
    }
  }

  /**
   * temp is true for saveTo, where only entries whose file name matches pattern and not
   * excludePattern are included; save includes every entry. Entries with any bit of attributeMask
   * set are then excluded, for example a mask of 16 drops entries with attributes 16 because 16 &
   * 16 is non-zero.
   */
  private void doUpdate(boolean temp, String pattern) throws ArchiveException {
    UpdateEntry entry = null;
    try {
      // terminated is cleared per run; once it is set, the add loop below skips the remaining new
      // entries.
      terminated = false;
      if (isBusy()) {
        raiseError(125, "Component is busy.");
      }
      if (state != 1) {
        execute();
      }
      prepareWriter();
      // Progress counters restart at zero for every save.
      progressPosition = 0;
      progressTotal = 0;

      UpdateHandler viewHandler = new UpdateHandler(this);
      java.util.ArrayList<Integer> addList = new java.util.ArrayList<>();
      boolean include;

      if (temp) {
        for (int i = 0; i < entries.size(); i++) {
          entry = ( (UpdateEntry) entries.get(i));

          if (matchesPattern(entry.getFileName(), pattern, false) &&
              !matchesPattern(entry.getFileName(), excludePattern, false)) {
            include = true;
          }
          else {
            include = false;
          }

          viewHandler.setIncluded(i, include);

          if (include) {
            // Only entries with source offset zero are passed to addEntry below; the others reach
            // the writer only through viewHandler.
            if (entry.getSourceOffset() == 0) {
              addList.add(i);
            }
          }
        }
      }
      else {
        viewHandler.includeAll();
        for (int i = 0; i < entries.size(); i++) {
          entry = ( (UpdateEntry) entries.get(i));
          if (entry.getSourceOffset() == 0) {
            addList.add(i);
          }
        }
      }

      if (attributeMask != 0) {
        for (int i = 0; i < entries.size(); i++) {
          entry = ( (UpdateEntry) entries.get(i));
          include = (entry.getAttributes() & attributeMask) == 0;
          if (!include) {
            viewHandler.setIncluded(i, false);
          }
        }
      }

      // complete runs after every inclusion mark is set and before the handler reaches addEntry
      // and write.
      viewHandler.complete();
      try {
        if (!addList.isEmpty()) {
          for (int x = 0; x < addList.size(); x++) {
            if (!terminated) {
              if (isSkipDirectories() && ( ( (UpdateEntry) entries.get(addList.get(x))).getAttributes() & 16) == 16) {
                // Do not add sub-dir entries.
              }
              else {
                archiveWriter.addEntry(viewHandler, addList.get(x));
              }
            }
          }
        }
        // Writes through the temp path, reading from the source returned by openArchive.
        archiveWriter.write(viewHandler, getTempPath(), openArchive());
      }
      catch (AbortException e) {
      }
      // An AbortException ends the add and write steps early without an error, and the source and
      // writer are still closed here.
      finishUpdate();
    }
    catch (Exception x) {
      entries.clear();
      resetState();
      handleException(x);
    }
  }

  private void closeWriter() throws IOException {
    // The reference is dropped and the cached source closed, so prepareWriter and execute build a
    // new writer next time.
    archiveWriter = null;
    if (archiveHandle != null) {
      archiveHandle.close();
      archiveHandle = null;
    }
  }

}
