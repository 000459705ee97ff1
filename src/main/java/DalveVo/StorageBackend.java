package DalveVo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *  StorageBackend.java - a storage location to list: the entries of a ZIP archive that lie under a
 *  root folder. Folder paths end with "/", as ZIP entry names do.
 */
class StorageBackend {

    /** Set to stop a listing in progress. */
    boolean aborted = false;

    private final String archivePath;
    private final String rootPath;
    private boolean closed = false;

    public StorageBackend(String archivePath, String rootPath) {
        this.archivePath = archivePath;
        // A null root becomes "", so the whole archive is listed.
        this.rootPath = rootPath == null ? "" : rootPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /** Reports each entry under the root folder, while the handler is ready and nothing aborted. */
    public void list(HandlerWrapper handler) throws IOException {
        PathPrefix root = new PathPrefix();
        root.set(rootPath);
        try (ZipFile zip = new ZipFile(archivePath)) {
            Enumeration<? extends ZipEntry> all = zip.entries();
            // Checked before each entry, so an abort or a handler that is not ready stops at the
            // next one.
            while (all.hasMoreElements() && handler.isReady() && !aborted) {
                ZipEntry entry = all.nextElement();
                String path = entry.getName();
                if (!path.startsWith(root.get()) && !root.matches(path)) continue;

                String relative = root.matches(path) ? "" : path.substring(root.length());
                // A folder's trailing "/" is dropped, and the root itself gives "".
                String trimmed = entry.isDirectory() ? relative.substring(0, Math.max(0, relative.length() - 1)) : relative;
                String name = trimmed.substring(trimmed.lastIndexOf('/') + 1);
                // For relative "b/c/": trimmed "b/c", name "c", depth 2, parent the root plus
                // "b/".
                String parent = path.substring(0, root.length() + trimmed.length() - name.length());
                // The root itself has depth 0.
                int depth = trimmed.isEmpty() ? 0 : trimmed.split("/").length;
                handler.addEntry(path, name, entry.isDirectory() ? 1 : 0, path, entry.getSize(), parent, parent,
                                 relative, "/" + path, true, false, depth);
            }
        }
    }
}
