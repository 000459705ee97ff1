package DalveVo;

/**
 *  EntryCollector.java - takes the callbacks of a storage listing.
 */
interface EntryCollector {

    /** A file or folder; folder paths end with "/". */
    void addEntry(String path, String name, int isDirectory, String id,
                  long size, String parentPath, String parentId,
                  String relativePath, String absolutePath,
                  boolean canRead, boolean canWrite, int depth);

    /** A folder known by its path only. */
    void addFolder(String path, String name, String id, boolean containsHtmlDoc, int depth);

    /** An entry the listing could not report, with the reason. */
    void addSkipped(String relativePath, String absolutePath, String id, String reason, String message);

    /** An entry known by its path only. */
    void addEntryName(String path);
}
