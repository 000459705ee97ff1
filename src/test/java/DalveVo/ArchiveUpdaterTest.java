/*
 * Writes a three-entry 7z archive with Commons Compress, loads it into ArchiveUpdater, edits the
 * entry list and saves twice, reading the archive back after each save to check names and
 * contents. The updater holds the entries between calls: execute reads them, addFile and
 * setSourceFile give an entry content from a file on disk, removing from getEntries drops an
 * entry, and save rewrites the archive at the same path. The second save also sets a password.
 */
package DalveVo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveUpdaterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void updatedArchiveReadsBackWithTheRightEntries() throws Exception {
    File archive = tmp.newFile("data.7z");
    try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
      for (String name : new String[] {"a.txt", "docs/b.txt", "c.txt"}) {
        SevenZArchiveEntry entry = new SevenZArchiveEntry();
        entry.setName(name);
        out.putArchiveEntry(entry);
        out.write(("old " + name).getBytes());
        out.closeArchiveEntry();
      }
    }
    // Both constructor arguments are null; only the archive name is set before execute reads the
    // entries.
    ArchiveUpdater updater = new ArchiveUpdater(null, null);
    updater.setArchiveName(archive.getPath());
    updater.execute();
    assertEquals(3, updater.getEntries().size());

    updater.addFile("docs/d.txt", file("d.txt", "new d"));
    updater.setSourceFile(1, file("b2.txt", "new b"));
    updater.getEntries().remove(2);
    updater.save();
    assertEquals(Arrays.asList("a.txt=old a.txt", "docs/b.txt=new b", "docs/d.txt=new d"), readBack(archive, null));

    // A second save copies from the archive the first one wrote, and encrypts it all.
    updater.setPassword("pw");
    updater.addFile("e.txt", file("e.txt", "new e"));
    // Index 0 is now a.txt, so the saved archive keeps docs/b.txt, docs/d.txt and the new e.txt.
    updater.getEntries().remove(0);
    updater.save();
    assertEquals(Arrays.asList("docs/b.txt=new b", "docs/d.txt=new d", "e.txt=new e"), readBack(archive, "pw"));
  }

  /**
   * Creates a file in the temporary folder holding the text and returns its path, the form that
   * addFile and setSourceFile take.
   */
  private String file(String name, String text) throws Exception {
    File file = tmp.newFile(name);
    Files.write(file.toPath(), text.getBytes());
    return file.getPath();
  }

  /**
   * Lists each entry as name=content in archive order; a null password opens the archive without
   * one.
   */
  private static List<String> readBack(File archive, String password) throws Exception {
    List<String> seen = new ArrayList<>();
    try (SevenZFile in = SevenZFile.builder().setFile(archive).setPassword(password == null ? null : password.toCharArray()).get()) {
      for (SevenZArchiveEntry entry : in.getEntries()) {
        seen.add(entry.getName() + "=" + new String(in.getInputStream(entry).readAllBytes()));
      }
    }
    return seen;
  }
}
