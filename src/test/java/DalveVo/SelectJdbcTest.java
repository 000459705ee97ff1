/*
 * Runs SELECT statements through the JDBC driver against a local GraphQL server with PageSize=5,
 * checking paging, which conditions become server arguments, and error reporting. One server
 * serves the whole class. Each test opens a fresh connection and clears the recorded requests, and
 * dataRequests then reads back only the non-introspection queries together with their variables.
 */
package DalveVo;

import static org.junit.Assert.*;

import cdata.jdbc.graphql.IDriverSQLException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

public class SelectJdbcTest {
    private static GraphQLStubServer server;
    private Statement st;

    @BeforeClass
    public static void start() throws Exception {
        server = GraphQLStubServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void connect() throws Exception {
        // PageSize=5 is the page size the request counts below depend on; clearing after
        // connecting keeps anything sent while connecting out of each test's count.
        Connection c = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl() + ";PageSize=5");
        st = c.createStatement();
        server.clearRequests();
    }

    private List<String> column(String sql) throws Exception {
        return MergeJoinOperatorTest.rows(st.getConnection(), sql);
    }

    private List<String> dataRequests() {
        List<String> queries = new ArrayList<>();
        for (GraphQLStubServer.Recorded r : server.requests()) {
            if (!r.query().contains("__schema")) {
                // Variables are appended because argument values, such as the status filter, may
                // be sent there rather than in the query text.
                queries.add(r.query() + " " + r.variables());
            }
        }
        return queries;
    }

    @Test
    public void everyPagingKindReturnsAllRowsAcrossPages() throws Exception {
        // With 20 users at 5 per page, 20 / 5 = 4 data requests.
        assertEquals(20, column("SELECT id FROM users").size());
        assertEquals(4, dataRequests().size());
        // products_items and categories page in other ways; only their totals, 24 and 4, are
        // checked.
        assertEquals(24, column("SELECT name FROM products_items").size());
        assertEquals(4, column("SELECT name FROM categories").size());
    }

    @Test
    public void argumentCriteriaArePushedAndOthersEvaluated() throws Exception {
        List<String> names = column("SELECT name FROM users WHERE filter_status = 'ACTIVE' AND age > 30 ORDER BY age DESC LIMIT 2");
        assertEquals(2, names.size());
        String sent = String.join("\n", dataRequests());
        assertTrue(sent, sent.contains("filter") && sent.contains("ACTIVE"));
        // filter_status reaches the server as the filter argument, but no request contains 30, so
        // the driver evaluates age > 30 after fetching.
        assertFalse(sent, sent.contains("30"));
        try (ResultSet rs = st.executeQuery("SELECT age FROM users WHERE filter_status = 'ACTIVE' AND age > 30 ORDER BY age DESC")) {
            // Starting at Integer.MAX_VALUE lets the first row pass. Each later age must not
            // exceed the one before it, which proves the DESC sort, and every age must exceed 30.
            int last = Integer.MAX_VALUE;
            while (rs.next()) {
                assertTrue(rs.getInt(1) > 30 && rs.getInt(1) <= last);
                last = rs.getInt(1);
            }
        }
    }

    @Test
    public void errorsNameTheTableColumnOrServerMessage() throws Exception {
        // Each case pairs a statement with the text its error must contain: the unknown table, the
        // unknown column, or the rejected enum value.
        String[][] cases = { { "SELECT * FROM nosuch", "nosuch" }, { "SELECT nope FROM users", "nope" },
            { "SELECT name FROM users WHERE filter_status = 'NOPE'", "NOPE" } };
        for (String[] c : cases) {
            try {
                column(c[0]);
                fail(c[0]);
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
        try {
            column("SELECT name FROM users WHERE filter_status = 'NOPE'");
            fail();
        } catch (SQLException e) {
            // The same failure seen through IDriverSQLException: it has a GraphQL error source,
            // the ValidationError code, formatted records, and a wrapped cause that names NOPE.
            IDriverSQLException de = (IDriverSQLException) e;
            assertTrue(de.containsErrorSource("GraphQL"));
            assertEquals("ValidationError", de.findErrorProperty("Code"));
            assertTrue(de.formatErrorRecords(), de.formatErrorRecords().contains("(ValidationError) Variable"));
            assertTrue(de.unwrap().getMessage().contains("NOPE"));
        }
    }
}
