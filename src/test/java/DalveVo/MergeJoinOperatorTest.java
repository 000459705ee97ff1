/*
 * Tests joins run through the JDBC driver. Before each test a new connection inserts three rows
 * into u#TEMP and four into o#TEMP, and the connection is closed after the test. The one test that
 * joins schema views starts its own GraphQLStubServer, while the other tests use only the locally
 * inserted rows. rows turns a query result into "|"-joined strings, and error returns the message
 * of a query that is expected to fail.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

/**
 * Joins through JDBC: parent and child rows paired on the child's parent key, a LEFT join keeping
 * the parent without children, ON conditions that are not equalities.
 */
public class MergeJoinOperatorTest {
    private Connection connection;

    /** u#TEMP (id, name): 1 ann, 2 bob, 3 cy; o#TEMP (oid, uid, total): 10 1 5, 11 1 7, 12 2 9, 13 9 1. */
    @Before
    public void fill() throws Exception {
        connection = DriverManager.getConnection("jdbc:graphql:URL=http://127.0.0.1:1/graphql");
        Statement st = connection.createStatement();
        for (String row : new String[] {"u#TEMP (id, name) VALUES (1, 'ann')", "u#TEMP (id, name) VALUES (2, 'bob')",
                "u#TEMP (id, name) VALUES (3, 'cy')", "o#TEMP (oid, uid, total) VALUES (10, 1, 5)", "o#TEMP (oid, uid, total) VALUES (11, 1, 7)",
                "o#TEMP (oid, uid, total) VALUES (12, 2, 9)", "o#TEMP (oid, uid, total) VALUES (13, 9, 1)"}) {
            // Each array entry is the tail of an INSERT statement into one of the two temporary
            // tables.
            st.execute("INSERT INTO " + row);
        }
    }

    @After
    public void close() throws Exception {
        connection.close();
    }

    /** Each row as its values joined by "|". */
    static List<String> rows(Connection connection, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = connection.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    /**
     * The AssertionError is thrown after the try block, so it is not swallowed by the catch. A
     * query that wrongly succeeds therefore fails the test instead of returning a message.
     */
    static String error(Connection connection, String sql) {
        try {
            rows(connection, sql);
        } catch (Exception e) {
            return e.getMessage();
        }
        throw new AssertionError("no error for " + sql);
    }

    @Test
    public void parentAndChildViewsArePairedOnTheInheritedKey() throws Exception {
        // This test needs schema views, so it starts its own server and stops it in finally.
        GraphQLStubServer server = GraphQLStubServer.start(0);
        try (Connection c = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl())) {
            List<String> pairs = rows(c, "SELECT u.name, o.id, o.total FROM users u JOIN users_orders o ON o.users_id = u.id WHERE u.id IN ('1', '2')");
            // The join's output order is not under test, so the rows are sorted into natural order
            // before comparing.
            pairs.sort(null);
            assertEquals(List.of("Alice|o1|10.0", "Bob|o2|12.5", "Bob|o3|30.0"), pairs);
        } finally {
            server.stop();
        }
    }

    @Test
    public void leftJoinKeepsRowsWithoutMatch() throws Exception {
        // The third user has no orders, so its oid is null. Order 13 points at user 9, which
        // doesn't exist, so the LEFT join drops it.
        assertEquals(List.of("ann|10", "ann|11", "bob|12", "cy|null"), rows(connection, "SELECT name, oid FROM u#TEMP u LEFT JOIN o#TEMP o ON uid = id"));
        // an ON condition on the right table filters its rows before they are paired; the WHERE the pairs
        assertEquals(List.of("ann|11", "bob|12", "cy|null"),
                rows(connection, "SELECT name, oid FROM u#TEMP u LEFT JOIN o#TEMP o ON o.uid = u.id AND o.total > 6"));
        // WHERE is applied after pairing, so only the unmatched row, whose oid is null, survives.
        assertEquals(List.of("cy|null"), rows(connection, "SELECT name, oid FROM u#TEMP u LEFT JOIN o#TEMP o ON o.uid = u.id WHERE o.oid IS NULL"));
    }

    /**
     * Worked check for the inner join: order 10 (user 1, total 5) passes total > id but fails oid
     * > 10; order 11 (user 1, total 7) passes both; order 12 (user 2, total 9) passes both. That
     * leaves the rows for orders 11 and 12.
     */
    @Test
    public void conditionsThatAreNotEqualities() throws Exception {
        // an inner join keeps them with the WHERE
        assertEquals(List.of("ann|11", "bob|12"), rows(connection, "SELECT name, oid FROM u#TEMP u JOIN o#TEMP o ON o.uid = u.id AND o.total > u.id AND o.oid > 10"));
        // A join whose only condition is a less-than comparison has no key equality to merge on,
        // so it is refused.
        assertEquals("Master keys cannot be joined by merge join", error(connection, "SELECT name FROM u#TEMP u JOIN o#TEMP o ON u.id < o.uid"));
        // The same extra column-to-column comparison that the inner join accepts is refused under
        // a LEFT JOIN.
        assertTrue(error(connection, "SELECT name FROM u#TEMP u LEFT JOIN o#TEMP o ON o.uid = u.id AND o.total > u.id").startsWith("A LEFT JOIN takes"));
        // Both sides of the self-join have an id column, so an unqualified id is ambiguous.
        assertEquals("The column 'id' is in more than one table of the query; name its table.",
                error(connection, "SELECT id FROM u#TEMP u JOIN u#TEMP v ON u.id = v.id"));
    }
}
