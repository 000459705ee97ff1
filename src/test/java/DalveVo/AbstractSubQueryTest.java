package DalveVo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

/**
 * Sub-queries through JDBC: one that reads nothing of the enclosing query runs once; one that
 * reads its row runs for each row with the row's values; IN, NOT IN and EXISTS over sub-queries.
 */
public class AbstractSubQueryTest {
    private static GraphQLStubServer server;
    private Connection connection;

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
        connection = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl());
        server.clearRequests();
    }

    private static List<String> lookups() {
        List<String> sent = new ArrayList<>();
        for (GraphQLStubServer.Recorded r : server.requests()) {
            if (r.query().contains("user(")) {
                sent.add(r.query().replaceAll("\\s+", " "));
            }
        }
        return sent;
    }

    @Test
    public void scalarSubQueryRunsOnce() throws Exception {
        assertEquals(List.of("Frank|60", "Grace|67", "Olivia|59", "Peggy|66"),
                MergeJoinOperatorTest.rows(connection, "SELECT name, age FROM users WHERE age > (SELECT age FROM users WHERE id = '20') ORDER BY name"));
        assertEquals(List.of("query { user(id: \"20\") { id age } }"), lookups());
    }

    @Test
    public void correlatedSubQueryRunsForEachRowWithItsValues() throws Exception {
        assertEquals(List.of("o15|Peggy", "o18|Trent", "o21|Yolanda"), MergeJoinOperatorTest.rows(connection,
                "SELECT id, (SELECT name FROM users v WHERE v.id = o.users_id) AS who FROM users_orders o WHERE o.total > 80"));
        assertEquals(List.of("query { user(id: \"14\") { id name } }", "query { user(id: \"17\") { id name } }", "query { user(id: \"20\") { id name } }"),
                lookups());
    }

    @Test
    public void inNotInAndExists() throws Exception {
        for (String row : new String[] {"a#TEMP (k) VALUES (1)", "a#TEMP (k) VALUES (2)", "a#TEMP (k) VALUES (NULL)", "b#TEMP (k) VALUES (1)",
                "b#TEMP (k) VALUES (NULL)"}) {
            connection.createStatement().execute("INSERT INTO " + row);
        }
        assertEquals(List.of("1"), MergeJoinOperatorTest.rows(connection, "SELECT k FROM a#TEMP WHERE k IN (SELECT k FROM b#TEMP)"));
        // NOT IN over a list holding NULL is never TRUE; over no values it is
        assertEquals(List.of(), MergeJoinOperatorTest.rows(connection, "SELECT k FROM a#TEMP WHERE k NOT IN (SELECT k FROM b#TEMP)"));
        assertEquals(3, MergeJoinOperatorTest.rows(connection, "SELECT k FROM a#TEMP WHERE k NOT IN (SELECT k FROM b#TEMP WHERE k > 5)").size());
        assertEquals(List.of("2", "null"),
                MergeJoinOperatorTest.rows(connection, "SELECT k FROM a#TEMP a WHERE NOT EXISTS (SELECT k FROM b#TEMP b WHERE b.k = a.k)"));
        assertTrue(MergeJoinOperatorTest.error(connection, "SELECT (SELECT k FROM b#TEMP) FROM a#TEMP").startsWith("The sub-query gives more than one value"));
        assertTrue(MergeJoinOperatorTest.error(connection, "SELECT k FROM a#TEMP WHERE k IN (SELECT k, k FROM b#TEMP)").startsWith("Unsupported or wrong sub-query"));
    }
}
