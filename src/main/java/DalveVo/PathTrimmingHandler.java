/*
 * Turns entry callbacks into onEntry calls on the wrapped listener, removing the backend's root
 * path from each reported path. setBackend must run before addEntry or addEntryName, because both
 * read the backend's aborted flag and root path without a null check. isReady reports true only
 * while a backend is set and not closed. Skipped entries are dropped, and folders from addFolder
 * pass through with their path and name unchanged.
 */
package DalveVo;

/**
 *  PathTrimmingHandler.java - removes any fixed path from an entry path or name.
 */
class PathTrimmingHandler extends HandlerWrapper implements EntryCollector {

    private StorageBackend backend;

    public PathTrimmingHandler(EntryListener handler) {
        super(handler);
    }
    
    public void setBackend(StorageBackend backend) {
        this.backend = backend;
    }

    @Override
    protected boolean isReady() {
        return (backend != null && !backend.isClosed());
    }
    
    @Override
    public void addEntry(String path, String name, int isDirectory, String id, 
                         long size, String parentPath, String parentId, 
                         String relativePath, String absolutePath, 
                         boolean canRead, boolean canWrite, int depth) {
        if (listener == null) return;
        else if (backend.aborted) return;

        PathPrefix fixedPath = new PathPrefix();
        
        fixedPath.set(backend.getRootPath());
        
        // A path that the root prefix matches is not reported at all. Any other path loses one
        // trailing slash, which also marks it as a folder, and then loses the root prefix if it
        // starts with it.
        if (fixedPath.matches(path)) return;
        boolean isFolder = path.endsWith("/");
        if (isFolder) {
            path = path.substring(0, path.length() - 1);
        }
        if (fixedPath.length() > 0 && path.startsWith(fixedPath.get())) {
            path = path.substring(fixedPath.length());
        }
        // Only the path, folder flag, size and relativePath reach the listener; name, ids, access
        // flags and depth are not passed on.
        listener.onEntry(path, isFolder, size, relativePath, "");
    }

    @Override
    public void addFolder(String path, String name, String id, boolean containsHtmlDoc, int depth) {
        if (listener == null) return;

        listener.onEntry(path, true, 0, name, "");
    }

    @Override
    public void addSkipped(String relativePath, String absolutePath, String id, String reason, String message) {
    }
    
    @Override
    public void addEntryName(String path) {
        if (listener == null) return;
        else if (backend.aborted) return;

        PathPrefix fixedPath = new PathPrefix();
        
        fixedPath.set(backend.getRootPath());
        
        if (fixedPath.matches(path)) return;
        boolean isFolder = path.endsWith("/");
        if (isFolder) {
            path = path.substring(0, path.length() - 1);
        }
        if (fixedPath.length() > 0 && path.startsWith(fixedPath.get())) {
            path = path.substring(fixedPath.length());
        }
        // Unlike addEntry, this reports a size of 0 and an empty relative path.
        listener.onEntry(path, isFolder, 0, "", "");        
    }    
    
}
