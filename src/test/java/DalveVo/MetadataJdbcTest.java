/*
 * Checks what DatabaseMetaData reports over a JDBC connection to a GraphQLStubServer shared by the
 * class, and how ConnectOnOpen behaves. column drains a result set into the values of one column.
 * The credentials test sets basic credentials on the shared server and clears them in finally, so
 * the other test always sees a server that needs none.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

public class MetadataJdbcTest {
    private static GraphQLStubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = GraphQLStubServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Reads until next returns false, so the result set is exhausted afterwards.
     */
    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        return values;
    }

    @Test
    public void tablesColumnsAndKeysOfTheSchema() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl())) {
            DatabaseMetaData md = c.getMetaData();
            // containsAll rather than equality: other views may be listed too.
            List<String> views = column(md.getTables(null, null, "%", new String[] { "VIEW" }), "TABLE_NAME");
            assertTrue(views.toString(), views.containsAll(List.of("users", "users_orders", "products_items", "categories")));
            // With null types, an exact name pattern returns the system table and nothing else.
            assertEquals(List.of("sys_tables"), column(md.getTables(null, null, "sys_tables", null), "TABLE_NAME"));

            // Both the table and the column are named exactly, so exactly one row is expected,
            // which the assertFalse below confirms.
            ResultSet cols = md.getColumns(null, null, "users", "address_geo_lat");
            assertTrue(cols.next());
            assertEquals(Types.DOUBLE, cols.getInt("DATA_TYPE"));
            assertFalse(cols.next());
            assertEquals(List.of("id"), column(md.getPrimaryKeys(null, null, "users"), "COLUMN_NAME"));
            // With unique set to true, the key column is still the only index column reported.
            assertEquals(List.of("id"), column(md.getIndexInfo(null, null, "users", true, false), "COLUMN_NAME"));
            assertEquals(List.of("GraphQL"), column(md.getCatalogs(), "TABLE_CAT"));
            assertTrue(md.getDriverVersion().startsWith("26.0"));
        }
    }

    @Test
    public void connectOnOpenReportsTheServersError() throws Exception {
        // From here on the server requires these basic credentials.
        server.setBasicCredentials("ann", "secret");
        try {
            // With ConnectOnOpen, a request is sent inside getConnection, so the wrong password
            // fails right there. The server's error text is carried in the SQLException message.
            DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl() + ";AuthScheme=Basic;User=ann;Password=wrong;ConnectOnOpen=true");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unauthorized"));
        } finally {
            server.setBasicCredentials(null, null);
        }
        // Once the credentials are cleared, connecting on open succeeds and the connection is
        // open.
        try (Connection c = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl() + ";ConnectOnOpen=true")) {
            assertFalse(c.isClosed());
        }
    }
}
