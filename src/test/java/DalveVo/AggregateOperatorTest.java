/*
 * Checks the driver's grouping through JDBC. One test runs GROUP BY aggregates and a PIVOT over
 * the users served by a local GraphQL server. The other fills the temporary table o#TEMP and
 * covers NULL grouping keys, HAVING, DISTINCT, an ungrouped aggregate over no rows, a pivot value
 * with no rows and an ungrouped column. Both compare results as the pipe-joined row strings that
 * MergeJoinOperatorTest.rows returns.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

/**
 * GROUP BY with the aggregates through JDBC, HAVING, DISTINCT, and PIVOT.
 */
public class AggregateOperatorTest {
    @Test
    public void groupByWithAggregatesAndPivotOverAView() throws Exception {
        // The connection string is built from the URL the started server reports, and the finally
        // block stops the server even when an assertion fails.
        GraphQLStubServer server = GraphQLStubServer.start(0);
        try (Connection c = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl())) {
            // Expected rows follow the server's users. For example, ACTIVE has 6 users whose ages
            // sum to 249, so AVG is 249 / 6 = 41.5, while MAX(name) compares strings.
            assertEquals(List.of("ACTIVE|6|249|41.5|23|Victor", "INACTIVE|7|316|45.142857142857146|25|Walter", "PENDING|7|315|45.0|24|Yolanda"),
                    MergeJoinOperatorTest.rows(c, "SELECT status, COUNT(*), SUM(age), AVG(age), MIN(age), MAX(name) FROM users GROUP BY status ORDER BY status"));
            // Each pivot cell counts the ids of one city in one status, and SELECT * yields the
            // city and then one column per status in the order of the IN list.
            assertEquals(List.of("Hillview|2|2|1", "Lakeside|2|1|2", "Riverton|1|2|2", "Springfield|1|2|2"), MergeJoinOperatorTest.rows(c,
                    "SELECT * FROM (SELECT address_city, status, id FROM users) u PIVOT (COUNT(id) FOR status IN (ACTIVE, INACTIVE, PENDING)) p ORDER BY address_city"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void havingDistinctAndEmptyGroups() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:graphql:URL=http://127.0.0.1:1/graphql")) {
            Statement st = c.createStatement();
            // Rows are (1,5), (1,7), (2,9), (NULL,1) and (NULL,NULL). In the HAVING query, WHERE
            // drops (2,9), so uid 1 keeps 5 and 7, giving 2 and 12. The NULL group keeps two rows,
            // so COUNT(*) = 2 passes HAVING, but COUNT(total) is 1 and SUM is 1.
            for (String values : new String[] {"(1, 5)", "(1, 7)", "(2, 9)", "(NULL, 1)", "(NULL, NULL)"}) {
                st.execute("INSERT INTO o#TEMP (uid, total) VALUES " + values);
            }
            // NULL keys make one group; aggregates pass over NULL values; HAVING keeps groups, WHERE rows
            assertEquals(List.of("1|2|12", "null|1|1"),
                    MergeJoinOperatorTest.rows(c, "SELECT uid, COUNT(total), SUM(total) FROM o#TEMP WHERE total < 9 OR total IS NULL GROUP BY uid HAVING COUNT(*) > 1"));
            // DISTINCT keeps a single NULL key, which reads back as null.
            assertEquals(List.of("1", "2", "null"), MergeJoinOperatorTest.rows(c, "SELECT DISTINCT uid FROM o#TEMP"));
            // The uid = 1 group has two rows, so COUNT is 2 and MIN(uid) is 1, leaving DISTINCT
            // one row to keep.
            assertEquals(List.of("2|1"), MergeJoinOperatorTest.rows(c, "SELECT DISTINCT COUNT(*), MIN(uid) FROM o#TEMP WHERE uid = 1 GROUP BY uid"));
            // without GROUP BY there is one group even over no rows
            assertEquals(List.of("0|null"), MergeJoinOperatorTest.rows(c, "SELECT COUNT(*), MAX(total) FROM o#TEMP WHERE total > 100"));
            // a pivot value no row has: 0 for COUNT, NULL for the other aggregates
            assertEquals(List.of("12|9|null"), MergeJoinOperatorTest.rows(c, "SELECT * FROM (SELECT uid, total FROM o#TEMP) t PIVOT (SUM(total) FOR uid IN ([1], [2], [3]))"));
            // A bare column that is neither in GROUP BY nor inside an aggregate is refused with
            // this message.
            assertEquals("The column 'total' is neither grouped nor in an aggregate.", MergeJoinOperatorTest.error(c, "SELECT total FROM o#TEMP GROUP BY uid"));
        }
    }
}
