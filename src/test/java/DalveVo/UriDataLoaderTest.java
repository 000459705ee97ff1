/*
 * Drives UriDataLoader.loadDataSource with connection values given as name/value pairs and a
 * Recorder writer that logs each path=value event. The tests cover a JSON file reached by file URI
 * and inline XML given as "text". They also cover error checking through resultcodexpath,
 * resultsuccesscode and errormsgxpath, and http sources whose content type picks the parser unless
 * ignorecontenttype is set. Failures are expected as MetadataException.
 */
package DalveVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UriDataLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A writer that keeps the values it gets as path=value, and whether it was completed. */
    static class Recorder extends DataWriter {
        /**
         * Events are kept in arrival order, so the tests compare the whole list's toString.
         */
        final List<String> values = new ArrayList<>();
        boolean completed;

        @Override
        public void value(String path, String value) {
            values.add(path + "=" + value);
        }

        @Override
        void complete() {
            completed = true;
        }
    }

    /**
     * nameValues must have an even length; an odd count throws ArrayIndexOutOfBoundsException at
     * nameValues[i + 1].
     */
    private static UriDataLoader load(Recorder writer, String... nameValues) throws MetadataException {
        ConnectionInfo input = new ConnectionInfo();
        for (int i = 0; i < nameValues.length; i += 2) {
            input.setValue(nameValues[i], nameValues[i + 1]);
        }
        UriDataLoader loader = new UriDataLoader();
        // The writer is set before loading because loadDataSource sends its events to it.
        loader.writer = writer;
        loader.loadDataSource(new SessionContext(new ConnectionSettings(new Hashtable<>(), new Hashtable<>()), input));
        return loader;
    }

    /** A JSON file by file URI, and inline XML text, reach the writer as path events; sizes are recorded. */
    @Test
    public void loadsFileUriAndInlineText() throws Exception {
        File file = folder.newFile("data.json");
        String json = "{\"items\":[{\"id\":1},{\"id\":2}],\"name\":\"é\"}";
        // writeString encodes in UTF-8, so é takes two bytes while it counts as one char.
        Files.writeString(file.toPath(), json);
        Recorder writer = new Recorder();
        UriDataLoader loader = load(writer, "uri", file.toURI().toString());
        // Both array elements yield the same path with no index, and JSON paths are rooted at
        // /json.
        assertEquals("[/json/items/id=1, /json/items/id=2, /json/name=é]", writer.values.toString());
        assertEquals(new PhysicalSize(json.length() + 1, json.length()), loader.result.physicalSize); // é: 2 bytes

        writer = new Recorder();
        load(writer, "text", "<r><a x=\"1\">b</a></r>");
        // The attribute event, named with @, arrives before the element's text.
        assertEquals("[/r/a/@x=1, /r/a=b]", writer.values.toString());
        assertTrue(writer.completed);
    }

    /** A document whose code at resultcodexpath is not the success code fails with its message; so does inline text that does not parse. */
    @Test
    public void errorCheckerRaisesTheDocumentsMessage() throws Exception {
        Files.writeString(folder.newFile("err.json").toPath(), "{\"status\":\"FAILED\",\"error\":{\"message\":\"No such table\"}}");
        try {
            // The relative uri is resolved against filelocation. The status FAILED does not equal
            // OK, so the text found at errormsgxpath becomes the exception message.
            load(new Recorder(), "uri", "err.json", "filelocation", folder.getRoot().getPath(), "resultcodexpath", "/json/status",
                    "resultsuccesscode", "OK", "errormsgxpath", "/json/error/message");
            fail();
        } catch (MetadataException e) {
            assertEquals("No such table", e.getMessage());
        }
        try {
            load(new Recorder(), "text", "<r><a>");
            fail();
        } catch (MetadataException e) {
            // inline text that does not parse fails too
        }
    }

    /** Over http the content type picks the parser; a type that is neither JSON nor XML fails unless ignored. */
    @Test
    public void remoteDocumentsFollowTheirContentType() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<r><a>1</a></r>".getBytes(StandardCharsets.UTF_8);
            // Only /x is served as text/xml and every other path as text/html, though the body is
            // the same XML in both cases.
            exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().equals("/x") ? "text/xml" : "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Recorder writer = new Recorder();
            load(writer, "uri", base + "/x");
            assertEquals("[/r/a=1]", writer.values.toString());
            try {
                load(new Recorder(), "uri", base + "/page");
                fail();
            } catch (MetadataException e) {
                // The message must quote the rejected type, and it is also passed as the assertion
                // message to help diagnose a failure.
                assertTrue(e.getMessage(), e.getMessage().contains("'text/html'"));
            }
            writer = new Recorder();
            // With ignorecontenttype set, the same HTML-typed response is parsed as XML.
            load(writer, "uri", base + "/page", "ignorecontenttype", "true");
            assertEquals("[/r/a=1]", writer.values.toString());
        } finally {
            server.stop(0);
        }
    }
}
