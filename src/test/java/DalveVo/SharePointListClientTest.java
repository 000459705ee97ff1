/*
 * Exercises SharePointListClient against a local site holding two libraries and four entries, one
 * of them a folder. setUp rebuilds the site and the client for every test, and tearDown stops the
 * site afterwards. The ColumnSink collects each listed item as name|reference|author|folder.
 * Listing, paging, downloads and FrontPage RPC calls are driven through config keys and read back
 * through config or getResponseText.
 */
package DalveVo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.sharepoint.SharePointStandIn;

public class SharePointListClientTest {
    /**
     * The site accepts only user jane with password s3cret, the same credentials set on the client
     * in setUp.
     */
    private final SharePointStandIn site = new SharePointStandIn("jane", "s3cret");
    private final List<String> rows = new ArrayList<>();
    private SharePointListClient client;

    @Before
    public void setUp() throws Exception {
        // Each library has a display title and a URL name, and the client is later pointed at a
        // library by either one.
        site.addLibrary("Documents", "Shared Documents");
        site.addLibrary("Site Assets", "SiteAssets");
        site.addDocument("Shared Documents", "", "a.txt", "Jane Doe", "hello world".getBytes(StandardCharsets.UTF_8));
        // Null content makes Reports a folder, listed with folder true; q1.csv is placed inside
        // it.
        site.addDocument("Shared Documents", "", "Reports", "Jane Doe", null);
        site.addDocument("Shared Documents", "Reports", "q1.csv", "Bob Roe", "x,y\n1,2\n".getBytes(StandardCharsets.UTF_8));
        site.addDocument("Shared Documents", "", "b.txt", "Bob Roe", "second".getBytes(StandardCharsets.UTF_8));
        String url = site.start();
        client = new SharePointListClient(new ColumnSink() {
            // Only the item callback records anything; the download and status callbacks do
            // nothing.
            public void report(String name, String ref, String created, String modified, String by, String checkedOut,
                               String version, boolean folder) {
                rows.add(name + "|" + ref + "|" + by + "|" + folder);
            }

            public void report(byte[] data, String url, String type, String range, boolean[] cancel) {
            }

            public void report(int code, String message, String type) {
            }
        });
        client.config("URL=" + url);
        client.config("User=jane");
        client.config("Password=s3cret");
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void listsTheLibraryItemsAndDownloadsADocument() throws Exception {
        client.setLibrary("Documents");
        // Selecting by the title Documents resolves the library name to its URL name.
        assertEquals("Shared Documents", client.config("LibraryName"));
        client.getListItems();
        // Root items come back in the order they were added; q1.csv inside Reports is not listed.
        assertEquals(List.of("a.txt|Shared Documents/a.txt|Jane Doe|false",
            "Reports|Shared Documents/Reports|Jane Doe|true", "b.txt|Shared Documents/b.txt|Bob Roe|false"), rows);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.setDownloadStream(out);
        client.downloadDocument("a.txt");
        assertEquals("hello world", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void pagesAndListsASubfolder() throws Exception {
        client.setLibrary("Documents");
        client.config("RowLimit=2");
        client.config("StoreDocumentList=true");
        client.getListItems();
        assertEquals("2", client.config("DocumentCount"));
        // With RowLimit=2 the first page is a.txt and Reports, and PagingId 2 is where the next
        // call resumes. StoreDocumentList exposes the page through DocumentFileName and
        // DocumentAuthor.
        assertEquals("2", client.config("PagingId"));
        client.getListItems();
        assertEquals("b.txt", client.config("DocumentFileName[0]"));
        // The second page holds only b.txt, and an empty PagingId marks the end.
        assertEquals("", client.config("PagingId"));

        rows.clear();
        // Clearing PagingId stops the next listing from resuming at the earlier paging position.
        client.config("PagingId=");
        // The subfolder is given under the library title and comes back under the library's URL
        // name.
        client.config("Subfolder=Documents/Reports");
        client.getListItems();
        assertEquals(List.of("q1.csv|Shared Documents/Reports/q1.csv|Bob Roe|false"), rows);
        assertEquals("Bob Roe", client.config("DocumentAuthor[0]"));
    }

    @Test
    public void downloadsFromAnOffsetThroughTheDownloadPage() throws Exception {
        client.setLibrary("Shared Documents");
        client.config("UseDownloadPage=true");
        // Starting at byte 6 of hello world skips hello and the space, leaving world.
        client.config("RangeStart=6");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.setDownloadStream(out);
        client.downloadDocument("a.txt");
        assertEquals("world", out.toString(StandardCharsets.UTF_8));

        try {
            client.downloadDocument("missing.txt");
            fail();
        } catch (MetadataException e) {
            // A missing file surfaces as an HTTP 404 error.
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 404"));
        }
    }

    @Test
    public void postsFrontPageRpcCalls() throws Exception {
        client.setLibrary("Documents");
        // getResponseText is read right after each config call, which returns that call's raw
        // reply.
        client.config("GetDocsMetaInfo=Shared Documents/a.txt");
        assertTrue(client.getResponseText().contains("<li>IR|11"));
        client.config("GetDocument=a.txt");
        // The GetDocument reply is an HTML part followed by the file's bytes.
        assertTrue(client.getResponseText().endsWith("</html>\nhello world"));
        try {
            // An unknown path yields an error that names the full path.
            client.requestDocsMetaInfo("Shared Documents/none.txt");
            fail();
        } catch (MetadataException e) {
            assertEquals("The file 'Shared Documents/none.txt' does not exist.", e.getMessage());
        }
    }

    @Test
    public void reportsSoapFaultsAndMissingInputs() throws Exception {
        try {
            // No library has been set yet, so listing fails with a missing-input message.
            client.getListItems();
            fail();
        } catch (MetadataException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(" must be specified."));
        }
        // An unknown library reaches the server, and its fault text becomes the exception message.
        client.setLibrary("Nope");
        try {
            client.getListItems();
            fail();
        } catch (MetadataException e) {
            assertEquals("List does not exist.", e.getMessage());
        }
    }
}
