package DalveVo;

/**
 *  EntryListener.java - receives the entries of a storage listing.
 */
interface EntryListener {

    /** One entry: its path, whether it is a folder, its size, its name and any extra text. */
    void onEntry(String path, boolean isFolder, long size, String name, String extra);
}
