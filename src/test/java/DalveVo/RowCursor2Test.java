/*
 * Checks that an IN list on the users id column is sent as one GraphQL user(id:) request per
 * listed value, while the age condition and the ordering are applied to the merged rows. Two
 * worker threads are allowed, so the recorded queries are normalized and sorted before they are
 * compared.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

/**
 * An IN list on a key the server looks up one value at a time runs as one request per value.
 */
public class RowCursor2Test {
    @Test
    public void inListOnALookupKeyFetchesEachValue() throws Exception {
        GraphQLStubServer server = GraphQLStubServer.start(0);
        try (Connection c = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl() + ";MaxThreads=2")) {
            // No expected query contains the age test, so age > 0 is applied by the driver after
            // the four rows are fetched.
            assertEquals(List.of("Bob|32", "Carol|39", "Eve|53", "Grace|67"),
                    MergeJoinOperatorTest.rows(c, "SELECT name, age FROM users WHERE id IN ('2', '3', '5', '7') AND age > 0 ORDER BY name"));
            List<String> sent = new ArrayList<>();
            for (GraphQLStubServer.Recorded r : server.requests()) {
                // Requests containing __schema are metadata lookups, not data fetches, so only the
                // per-value queries are kept.
                if (!r.query().contains("__schema")) {
                    sent.add(r.query().replaceAll("\\s+", " "));
                }
            }
            // With MaxThreads=2 the four requests can arrive in any order, so sorting makes the
            // comparison independent of timing.
            sent.sort(null);
            assertEquals(List.of("query { user(id: \"2\") { id name age } }", "query { user(id: \"3\") { id name age } }",
                    "query { user(id: \"5\") { id name age } }", "query { user(id: \"7\") { id name age } }"), sent);
        } finally {
            server.stop();
        }
    }
}
