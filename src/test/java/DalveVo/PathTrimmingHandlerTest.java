/*
 * Builds a small zip in a temporary folder and checks what a PathTrimmingHandler reports when fed
 * by a StorageBackend rooted at "root": only entries under that root, with the "root/" prefix cut
 * off, and nothing once the backend is closed.
 */
package DalveVo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathTrimmingHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsArchiveEntriesWithTheRootCutOff() throws Exception {
        File zip = tmp.newFile("store.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "root/" itself and "other.txt" are not reported. Each file's content is its own
            // name, so "root/a.txt" is 10 bytes and "root/dir/b.txt" is 14, the sizes expected
            // below.
            for (String name : new String[] {"root/", "root/a.txt", "root/dir/", "root/dir/b.txt", "other.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) out.write(name.getBytes());
            }
        }
        List<String> seen = new ArrayList<>();
        PathTrimmingHandler handler = new PathTrimmingHandler(
            (path, isFolder, size, name, extra) -> seen.add(path + (isFolder ? " folder" : " " + size)));
        StorageBackend backend = new StorageBackend(zip.getPath(), "root");

        // The handler is linked to its backend before listing, and the closed-backend check below
        // relies on that link.
        handler.setBackend(backend);
        backend.list(handler);
        assertEquals(Arrays.asList("a.txt 10", "dir folder", "dir/b.txt 14"), seen);

        // a closed backend makes the handler not ready, and nothing more is listed
        backend.close();
        backend.list(handler);
        assertEquals(3, seen.size());
    }
}
