/*
 * Checks a prepared query that mixes a positional ? and a named @minAge parameter. Both must be
 * counted, the named one must be bound before the query runs, and the same statement must rerun
 * with new values, each sent to the stub server as a GraphQL variable.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

public class PreparedJdbcTest {
    @Test
    public void preparedQueryRunsWithEachBoundValue() throws Exception {
        GraphQLStubServer server = GraphQLStubServer.start(0);
        try (Connection c = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl())) {
            PreparedStatement ps = c.prepareStatement("SELECT status FROM users WHERE filter_status = ? AND age >= @minAge");
            ParameterMetaData pmd = ps.getParameterMetaData();
            assertEquals(2, pmd.getParameterCount());
            ps.setString(1, "ACTIVE");
            assertEquals(Types.VARCHAR, pmd.getParameterType(1));
            // Only parameter 1 is bound at this point, so running must fail with a message that
            // names the unbound @minAge.
            try {
                ps.executeQuery();
                fail();
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("@minAge"));
            }
            // @minAge is the second parameter, so it can be bound by position 2.
            ps.setInt(2, 0);
            for (String status : new String[] { "ACTIVE", "INACTIVE" }) {
                // Clearing each round makes the last recorded request the one from this round's
                // run.
                server.clearRequests();
                ps.setString(1, status);
                int rows = 0;
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        assertEquals(status, rs.getString(1));
                        rows++;
                    }
                }
                assertTrue(rows > 0);
                GraphQLStubServer.Recorded sent = server.requests().get(server.requests().size() - 1);
                // variables() is a map, so its toString shows entries as key=value, and the check
                // looks for status=ACTIVE and then status=INACTIVE.
                assertTrue(sent.variables().toString(), sent.variables().toString().contains("status=" + status));
            }
        } finally {
            server.stop();
        }
    }
}
