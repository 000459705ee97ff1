/*
 * Runs SQL through QuerySession against temporary tables and, in one test, against system tables
 * backed by a GraphQL stub server, checking exact error messages and result rows. Before each
 * test, fill creates a session with no URL and inserts four rows into t#TEMP. Statements are built
 * with createStatement and run with openResultSet, with parameters passed as a QueryContext of
 * name/value pairs.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

/**
 * The SQL engine's rules through its entry (QuerySession): parsing, three-valued WHERE logic,
 * IN, LIKE, IS NULL, ORDER BY with LIMIT, parameters, temporary tables, and system tables.
 */
public class QuerySessionTest {
    /**
     * A new session per test, made in fill, so temporary tables never carry over between tests.
     */
    private QuerySession session;

    private static QuerySession session(String url) {
        Hashtable<String, Object> settings = new Hashtable<>();
        // Hashtable refuses null values, so the url key is left out rather than set to null.
        if (url != null) {
            settings.put("url", url);
        }
        return new QuerySession(new ConnectionHandle(new ConnectionSettings(settings, new Hashtable<>()), null));
    }

    /** t#TEMP: (id, n, s) = (1, 1, 'abc'), (2, NULL, 'a_c'), (3, 3, NULL), (4, 2, 'xbc'). */
    @Before
    public void fill() throws Exception {
        session = session(null);
        Object[][] rows = {{1, 1, "abc"}, {2, null, "a_c"}, {3, 3, null}, {4, 2, "xbc"}};
        for (Object[] row : rows) {
            // Each row gets a new statement; its ? placeholders are named @1, @2 and @3 by
            // position, which is how params binds them.
            Statement2 insert = session.createStatement(new ResultSetRequest(new ConnectionHandle2("INSERT INTO t#TEMP (id, n, s) VALUES (?, ?, ?)"), 1));
            session.openResultSet(insert, params("@1", row[0], "@2", row[1], "@3", row[2]), 0);
            assertEquals(1, insert.getUpdateCount());
        }
    }

    private static QueryContext params(Object... nameValues) {
        QueryContext context = new QueryContext();
        // Arguments come in name/value pairs; an odd count would index past the end of the array.
        for (int i = 0; i < nameValues.length; i += 2) {
            context.add(new ColumnInfo((String) nameValues[i], nameValues[i + 1]));
        }
        return context;
    }

    private List<String> rows(String sql, Object... nameValues) throws Exception {
        // maxRows 0 places no cap on the row count, as orderByAndLimit shows.
        return rows(session, session.createStatement(new ResultSetRequest(new ConnectionHandle2(sql), 1)), 0, nameValues);
    }

    /** Each row as its values joined by "|". */
    private static List<String> rows(QuerySession session, Statement2 statement, int maxRows, Object... nameValues) throws Exception {
        ResultSet2 rs = session.openResultSet(statement, params(nameValues), maxRows);
        List<String> rows = new ArrayList<>();
        while (rs.advance()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rs.getColumnCount(); i++) {
                Value v = (Value) rs.getValue(i);
                // A SQL NULL is appended as the Java null, which StringBuilder writes as "null".
                sb.append(i > 0 ? "|" : "").append(v.isNull() ? null : v.getValue());
            }
            rows.add(sb.toString());
        }
        rs.close();
        return rows;
    }

    private String error(String sql, Object... nameValues) {
        try {
            rows(sql, nameValues);
        } catch (Exception e) {
            return e.getMessage();
        }
        // Reaching this line means the statement ran without error, which fails the test.
        throw new AssertionError("no error for " + sql);
    }

    @Test
    public void parserErrorsSayWhereAndWhat() {
        // Positions count from 1: in this statement the "=" is the 35th character, and the quote
        // in the unclosed-text case is the 33rd.
        assertEquals("Syntax error at position 35 near '=': IN or LIKE is expected.", error("SELECT id FROM t#TEMP WHERE n NOT = 1"));
        assertEquals("Syntax error: the statement ends where a name is expected.", error("SELECT id FROM"));
        assertEquals("The quoted text that starts at position 33 is not closed.", error("SELECT id FROM t#TEMP WHERE s = 'x"));
        assertEquals("Syntax error at position 25 near 'y': the end of the statement is expected.", error("SELECT id FROM t#TEMP x y"));
        // RIGHT is taken neither as an alias nor as a join, so parsing stops there, at position
        // 23.
        assertEquals("Syntax error at position 23 near 'RIGHT': the end of the statement is expected.", error("SELECT id FROM t#TEMP RIGHT JOIN t#TEMP ON id = id"));
        assertEquals("The INSERT names 2 columns but gives 1 values.", error("INSERT INTO t#TEMP (a, b) VALUES (1)"));
    }

    @Test
    public void whereUsesThreeValuedLogic() throws Exception {
        // Row 2 has n NULL, so NULL > 1 is UNKNOWN and the row is left out.
        assertEquals(Arrays.asList("3", "4"), rows("SELECT id FROM t#TEMP WHERE n > 1"));
        // NULL > 1 is UNKNOWN, and so is its NOT: row 2 is in neither result
        assertEquals(Arrays.asList("1"), rows("SELECT id FROM t#TEMP WHERE NOT n > 1"));
        // Row 2 has s 'a_c', so its OR is UNKNOWN OR FALSE, which stays UNKNOWN and keeps the row
        // out.
        assertEquals(Arrays.asList("1", "3", "4"), rows("SELECT id FROM t#TEMP WHERE n > 1 OR s = 'abc'"));
        // UNKNOWN AND FALSE is FALSE, so its NOT holds for every row
        assertEquals(Arrays.asList("1", "2", "3", "4"), rows("SELECT id FROM t#TEMP WHERE NOT (n = 5 AND s = 'q')"));
        // UNKNOWN OR FALSE stays UNKNOWN under NOT
        assertEquals(Arrays.asList("4"), rows("SELECT id FROM t#TEMP WHERE NOT (n = 1 OR s = 'zzz')"));
        // A comparison in the select list returns a boolean, and NULL rather than false for row 2.
        assertEquals(Arrays.asList("1|true", "2|null", "3|false", "4|false"), rows("SELECT id, n = 1 AS one FROM t#TEMP"));
    }

    @Test
    public void inLikeAndIsNull() throws Exception {
        assertEquals(Arrays.asList("1", "3"), rows("SELECT id FROM t#TEMP WHERE n IN (1, 3)"));
        // NULL in the list makes every non-matching row UNKNOWN, so only the real match, 1, comes
        // through.
        assertEquals(Arrays.asList("1"), rows("SELECT id FROM t#TEMP WHERE n IN (1, NULL)"));
        // With NULL in the list, NOT IN can never be TRUE, so no row qualifies.
        assertEquals(Arrays.asList(), rows("SELECT id FROM t#TEMP WHERE n NOT IN (1, NULL)"));
        assertEquals(Arrays.asList("3"), rows("SELECT id FROM t#TEMP WHERE n NOT IN (1, 2)"));
        assertEquals(Arrays.asList("1", "2"), rows("SELECT id FROM t#TEMP WHERE s LIKE 'a%'"));
        // _ matches exactly one character: 'abc' and 'xbc' match, while 'a_c' has '_' where 'b' is
        // needed.
        assertEquals(Arrays.asList("1", "4"), rows("SELECT id FROM t#TEMP WHERE s LIKE '_bc'"));
        // Row 3, whose s is NULL, appears in neither the LIKE result nor the NOT LIKE result.
        assertEquals(Arrays.asList("4"), rows("SELECT id FROM t#TEMP WHERE s NOT LIKE 'a%'"));
        // LIKE is case-sensitive, so 'ABC' does not match 'abc'.
        assertEquals(Arrays.asList(), rows("SELECT id FROM t#TEMP WHERE s LIKE 'ABC'"));
        assertEquals(Arrays.asList("3"), rows("SELECT id FROM t#TEMP WHERE s IS NULL"));
        assertEquals(Arrays.asList("1", "3", "4"), rows("SELECT id FROM t#TEMP WHERE n IS NOT NULL"));
    }

    @Test
    public void orderByAndLimit() throws Exception {
        // NULL sorts below every value: last when descending, first when ascending.
        assertEquals(Arrays.asList("3", "4", "1", "2"), rows("SELECT id FROM t#TEMP ORDER BY n DESC"));
        assertEquals(Arrays.asList("2", "1", "4", "3"), rows("SELECT id FROM t#TEMP ORDER BY n"));
        // The alias can be sorted on. NULL comes first, and 'a_c' precedes 'abc' because '_'
        // (0x5F) sorts before 'b' (0x62).
        assertEquals(Arrays.asList("3|null", "2|a_c"), rows("SELECT id, s AS label FROM t#TEMP ORDER BY label LIMIT 2"));
        Statement2 st = session.createStatement(new ResultSetRequest(new ConnectionHandle2("SELECT id FROM t#TEMP LIMIT 3"), 1));
        // The same statement runs twice: maxRows 2 cuts LIMIT 3 down to two rows, while maxRows 0
        // leaves the LIMIT as written.
        assertEquals(Arrays.asList("1", "2"), rows(session, st, 2));
        assertEquals(Arrays.asList("1", "2", "3"), rows(session, st, 0));
        assertEquals(Arrays.asList(), rows("SELECT id FROM t#TEMP LIMIT 0"));
    }

    @Test
    public void parametersByPositionAndName() throws Exception {
        Statement2 st = session.createStatement(new ResultSetRequest(new ConnectionHandle2("SELECT id FROM t#TEMP WHERE n >= ? AND s LIKE @p"), 1));
        // A ? is named @ followed by its position.
        assertEquals("@1", st.getParameters().get(0).getName());
        assertEquals("@p", st.getParameters().get(1).getName());
        assertEquals(Arrays.asList("1"), rows(session, st, 0, "@1", 1, "@p", "a%"));
        // A named value may be given without its leading @.
        assertEquals(Arrays.asList("4"), rows(session, st, 0, "@1", 2, "p", "x%"));
        try {
            rows(session, st, 0, "@1", 1);
            fail();
        } catch (Exception e) {
            assertEquals("No value was given for the parameter @p.", e.getMessage());
        }
    }

    @Test
    public void temporaryTablesAndUnknownNames() throws Exception {
        // Inserting a new column widens t#TEMP. Earlier rows read it as NULL, and its type follows
        // the value inserted, BOOLEAN for true.
        Statement2 insert = session.createStatement(new ResultSetRequest(new ConnectionHandle2("INSERT INTO t#TEMP (id, extra) VALUES (5, true)"), 1));
        // The statement has no parameters, so null is passed as its parameter context.
        session.openResultSet(insert, null, 0);
        assertEquals(1, insert.getUpdateCount());
        Statement2 select = session.createStatement(new ResultSetRequest(new ConnectionHandle2("SELECT * FROM t#TEMP WHERE id > 3"), 1));
        Binding[] columns = select.getColumns();
        assertEquals(Arrays.asList("id", "n", "s", "extra"), Arrays.asList(columns[0].getColumnLabel(), columns[1].getColumnLabel(),
                columns[2].getColumnLabel(), columns[3].getColumnLabel()));
        assertEquals(java.sql.Types.INTEGER, columns[0].getDataType());
        assertEquals(java.sql.Types.BOOLEAN, columns[3].getDataType());
        assertEquals(Arrays.asList("4|2|xbc|null", "5|null|null|true"), rows(session, select, 0));
        // A SELECT reports -1 as its update count.
        assertEquals(-1, select.getUpdateCount());
        assertEquals("The column 'nope' does not exist in the table 't#TEMP'.", error("SELECT nope FROM t#TEMP"));
        assertEquals("The table or alias 'x' is not in the query.", error("SELECT x.id FROM t#TEMP t"));
        assertEquals("The table 'u#TEMP' does not exist: nothing was inserted into it.", error("SELECT id FROM u#TEMP"));
        assertEquals("INSERT goes only into temporary tables (name#TEMP); users is not one.", error("INSERT INTO users (id) VALUES (1)"));
    }

    @Test
    public void systemTablesTakeWhereEqualitiesAsInputs() throws Exception {
        // Only this test needs a server, so it starts and stops its own.
        GraphQLStubServer stub = GraphQLStubServer.start(0);
        try {
            QuerySession remote = session(stub.getUrl());
            Statement2 st = remote.createStatement(new ResultSetRequest(new ConnectionHandle2(
                    "SELECT TableName, ColumnName FROM sys_tablecolumns WHERE TableName = ? AND ColumnName LIKE 'a%'"), 1));
            List<String> found = rows(remote, st, 0, "@1", "users");
            assertTrue(found.toString(), found.contains("users|age") && found.stream().allMatch(r -> r.startsWith("users|a")));
            assertEquals("The table 'nosuch' does not exist.", error(remote, "SELECT * FROM nosuch"));
        } finally {
            stub.stop();
        }
    }

    /**
     * Same as the error helper above, but for a given session, such as the one holding a server
     * URL.
     */
    private static String error(QuerySession session, String sql) {
        try {
            rows(session, session.createStatement(new ResultSetRequest(new ConnectionHandle2(sql), 1)), 0);
        } catch (Exception e) {
            return e.getMessage();
        }
        throw new AssertionError("no error for " + sql);
    }
}
