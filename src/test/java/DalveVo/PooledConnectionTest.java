/*
 * Checks through a GraphQLDataSource that a PooledConnection hands out a working logical
 * connection more than once. Its listener must hear exactly one close event per logical
 * connection, however often close is called, and no error event.
 */
package DalveVo;

import static org.junit.Assert.*;

import cdata.jdbc.graphql.GraphQLDataSource;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

public class PooledConnectionTest {
    @Test
    public void logicalConnectionReportsItsCloseAndIsHandedOutAgain() throws Exception {
        GraphQLStubServer server = GraphQLStubServer.start(0);
        try {
            GraphQLDataSource ds = new GraphQLDataSource();
            ds.setURL("jdbc:graphql:URL=" + server.getUrl());
            PooledConnection pooled = ds.getPooledConnection();
            List<String> events = new ArrayList<>();
            // The listener records events in order, so a stray "error" entry would make the final
            // list comparison fail.
            pooled.addConnectionEventListener(new ConnectionEventListener() {
                @Override
                public void connectionClosed(ConnectionEvent event) {
                    events.add("closed");
                }

                @Override
                public void connectionErrorOccurred(ConnectionEvent event) {
                    events.add("error");
                }
            });
            // A second round proves the pooled connection hands out a new logical connection after
            // the first one was closed.
            for (int round = 0; round < 2; round++) {
                Connection c = pooled.getConnection();
                ResultSet rs = c.createStatement().executeQuery("SELECT name FROM users WHERE id = '3'");
                assertTrue(rs.next());
                assertEquals("Carol", rs.getString(1));
                c.close();
                // A second close on an already closed logical connection must add no event, so the
                // two rounds end with exactly two "closed" entries.
                c.close();
                assertTrue(c.isClosed());
            }
            assertEquals(List.of("closed", "closed"), events);
            pooled.close();
        } finally {
            // Runs even when an assertion fails, so the stub server never outlives the test.
            server.stop();
        }
    }
}
