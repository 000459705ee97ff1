/*
 * Checks that with CacheMetadata on, a later connection reads table and column metadata from the
 * cache directory without introspecting. The cache is used until EXEC sys_clearmetadatacache
 * empties it. Without caching, each new connection introspects again. introspections counts
 * recorded requests that contain __schema, and browse clears the record first, so each count
 * covers one connection.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

public class MetadataCacheJdbcTest {
    private static long introspections(GraphQLStubServer server) {
        return server.requests().stream().filter(r -> r.query().contains("__schema")).count();
    }

    /** Lists tables and users' columns on a new connection; returns how many introspections the stand-in saw. */
    private static long browse(GraphQLStubServer server, String url) throws Exception {
        server.clearRequests();
        try (Connection c = DriverManager.getConnection(url)) {
            ResultSet tables = c.getMetaData().getTables(null, null, "users", null);
            assertTrue(tables.next());
            ResultSet columns = c.getMetaData().getColumns(null, null, "users", "address_city");
            assertTrue(columns.next());
        }
        return introspections(server);
    }

    @Test
    public void cachedMetadataIsReadBackUntilCleared() throws Exception {
        GraphQLStubServer server = GraphQLStubServer.start(0);
        try {
            String cached = "jdbc:graphql:URL=" + server.getUrl() + ";CacheMetadata=true;CacheLocation="
                    + Files.createTempDirectory("cache").toString().replace("\\", "/");
            assertTrue(browse(server, cached) > 0);
            // Zero introspections means both metadata calls were answered entirely from the cache.
            assertEquals(0, browse(server, cached));
            try (Connection c = DriverManager.getConnection(cached)) {
                c.createStatement().execute("EXEC sys_clearmetadatacache");
            }
            assertTrue(browse(server, cached) > 0);
            String direct = "jdbc:graphql:URL=" + server.getUrl();
            // The first direct browse's count is ignored. The second must still be above zero,
            // which shows that nothing carried over between connections without caching.
            browse(server, direct);
            assertTrue(browse(server, direct) > 0);
        } finally {
            server.stop();
        }
    }
}
