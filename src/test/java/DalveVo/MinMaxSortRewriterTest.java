/*
 * Builds a QuerySession with empty settings and inserts three values, one of them NULL, into
 * t#TEMP. It then checks what PlanBuilder.rewrite makes of MAX and MIN queries and runs both
 * queries to compare their results.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.Test;

/**
 * MIN and MAX of one column: MAX becomes the first row of a descending sort; MIN stays as it is
 * over a column that may hold NULL, which an ascending sort puts first.
 */
public class MinMaxSortRewriterTest {
    @Test
    public void maxIsTheFirstRowOfADescendingSort() throws Exception {
        QuerySession session = new QuerySession(new ConnectionHandle(new ConnectionSettings(new Hashtable<>(), new Hashtable<>()), null));
        for (String n : new String[] {"NULL", "3", "7"}) {
            // Each INSERT is run by opening a result set on a statement that carries the SQL.
            session.openResultSet(session.createStatement(new ResultSetRequest(new ConnectionHandle2("INSERT INTO t#TEMP (n) VALUES (" + n + ")"), 1)), null, 0);
        }
        ResolveContext context = new ResolveContext(null, 0, false, session.getEnvironment(), null);
        SelectStatement max = (SelectStatement) new SqlParser("SELECT MAX(n) AS m FROM t#TEMP t").parse();
        // The inner query keeps one row, the largest n, under the alias m, and the outer MAX over
        // that single row gives the same answer.
        assertEquals("SELECT MAX(m) AS m FROM (SELECT t.n AS m FROM t#TEMP AS t ORDER BY t.n DESC LIMIT 1) AS t",
                PlanBuilder.rewrite(session, max, context).toString());
        SelectStatement min = (SelectStatement) new SqlParser("SELECT MIN(n) FROM t#TEMP").parse();
        // assertSame proves the MIN statement comes back as the very same object, so it was left
        // unchanged.
        assertSame(min, PlanBuilder.rewrite(session, min, context));
        List<String> values = new ArrayList<>();
        for (String sql : new String[] {"SELECT MAX(n) FROM t#TEMP", "SELECT MIN(n) FROM t#TEMP"}) {
            ResultSet2 rs = session.openResultSet(session.createStatement(new ResultSetRequest(new ConnectionHandle2(sql), 1)), null, 0);
            assertTrue(rs.advance());
            values.add(String.valueOf(((Value) rs.getValue(0)).getValue()));
        }
        // Over NULL, 3 and 7, MAX gives 7 and MIN gives 3, so the NULL is skipped in both.
        assertEquals(List.of("7", "3"), values);
    }
}
