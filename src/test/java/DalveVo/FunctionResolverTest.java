/*
 * Before each test, a fresh f#TEMP with three rows is filled over a novalidation connection, and
 * that connection is closed after the test. Queries go through MergeJoinOperatorTest's rows and
 * error helpers, which return pipe-joined rows or the failure message. One test reads functions
 * over the users of a local GraphQL server, and another opens its own connections in two
 * SourceResolvesFunctions modes. The last calls aggregates directly through a resolver from
 * FunctionCallExpression.resolverFor, using start, add and finish.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.graphql.GraphQLStubServer;

/**
 * SQL functions through JDBC over a temporary table: each function's value, IF and CASE, NOT
 * with NULL, and the messages of wrong arguments; then the resolver's modes and the aggregates.
 */
public class FunctionResolverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection connection;
    private Statement statement;
    private File file;

    /** f#TEMP: (id, n, s, x, created, path) = (1, 1, 'Ann', pi, 2024-03-15 10:20:30, a file), (2, NULL, ...), (3, 3, ...). */
    @Before
    public void fill() throws Exception {
        file = folder.newFile("data.txt");
        // Fixes the file's modification time so that FILEMODIFIEDTIME has a known date to return.
        assertTrue(file.setLastModified(Timestamp.valueOf("2020-05-06 12:00:00").getTime()));
        connection = DriverManager.getConnection("jdbc:graphql:novalidation:URL=http://127.0.0.1:9/graphql");
        statement = connection.createStatement();
        // A NULL n gives that row id 2, so ids are 1, 2, 3 while n is 1, NULL, 3; single quotes in
        // the path are doubled for the SQL literal.
        for (String n : new String[] {"1", "NULL", "3"}) {
            statement.executeUpdate("INSERT INTO f#TEMP (id, n, s, x, created, path) VALUES (" + (n.equals("NULL") ? 2 : n) + ", "
                    + n + ", 'Ann', 3.141592653589793, '2024-03-15 10:20:30', '" + file.getPath().replace("'", "''") + "')");
        }
    }

    @After
    public void close() throws Exception {
        connection.close();
    }

    /**
     * Both helpers delegate to MergeJoinOperatorTest so results compare in the same pipe-joined
     * form as the other tests.
     */
    private List<String> rows(String sql) throws Exception {
        return MergeJoinOperatorTest.rows(connection, sql);
    }

    private String error(String sql) {
        return MergeJoinOperatorTest.error(connection, sql);
    }

    @Test
    public void functionsGiveTheirValues() throws Exception {
        try (ResultSet rs = statement.executeQuery("SELECT ASCII(s), BASE64_ENCODE(s), DAY(created), DEGREES(x), "
                + "DATE_TRUNC2('month', created), DATE_TRUNC2('week', created, 'monday'), DATE_TRUNC2('quarter', '2024-08-09'), "
                + "DATETIMEFROMPARTS(2024, 2, 29, 13, 45, 10, 250), FILEMODIFIEDTIME(path), "
                + "GETUTCDATE('2024-01-01T10:00:00+02:00'), GETUTCDATE(), CURRENT_TIMESTAMP(), "
                + "ISNULL(n, 0), CAST(x AS INT), CAST(DATETIMEFROMPARTS(2024, 1, 2, 3, 4, 5, 6) AS VARCHAR), "
                + "conditionalfunction(s, 'ann', 'yes', 'no'), MathFunctionBase(s) FROM f#TEMP WHERE id = 2")) {
            assertTrue(rs.next());
            // ASCII('Ann') is the code of 'A', 65.
            assertEquals(65, rs.getInt(1));
            assertEquals("QW5u", rs.getString(2));
            assertEquals(15, rs.getInt(3));
            // DEGREES(pi) is 180.
            assertEquals(180.0, rs.getDouble(4), 1e-9);
            // Truncating 2024-03-15 to the month gives March 1.
            assertEquals(Timestamp.valueOf("2024-03-01 00:00:00"), rs.getTimestamp(5));
            // 2024-03-15 is a Friday, and a week starting on monday begins 2024-03-11.
            assertEquals(Timestamp.valueOf("2024-03-11 00:00:00"), rs.getTimestamp(6));
            // August 9 falls in the third quarter, which starts July 1.
            assertEquals(Timestamp.valueOf("2024-07-01 00:00:00"), rs.getTimestamp(7));
            // The seventh argument, 250, is milliseconds, giving .25 of a second; 2024 is a leap
            // year, so February 29 is accepted.
            assertEquals(Timestamp.valueOf("2024-02-29 13:45:10.25"), rs.getTimestamp(8));
            assertEquals("2020-05-06", rs.getString(9));
            // 10:00 at +02:00 is 08:00 in UTC.
            assertEquals("2024-01-01T08:00Z", rs.getString(10));
            // GETUTCDATE() is now in UTC; CURRENT_TIMESTAMP() is now in local time
            assertTrue(rs.getString(11).endsWith("Z"));
            long now = System.currentTimeMillis();
            assertEquals(now, rs.getTimestamp(11).getTime(), 60000);
            assertEquals(now, rs.getTimestamp(12).getTime(), 60000);
            // Row 2 has a NULL n, so ISNULL returns its fallback, 0.
            assertEquals(0, rs.getInt(13));
            // CAST of 3.14159... to INT gives 3.
            assertEquals(3, rs.getInt(14));
            // The 6 passed to DATETIMEFROMPARTS is milliseconds and shows as .006 after the
            // seconds.
            assertTrue(rs.getString(15), rs.getString(15).startsWith("2024-01-02T03:04:05.006"));
            // s 'Ann' matches 'ann' here, so the third argument is returned.
            assertEquals("yes", rs.getString(16));
            assertEquals("Ann", rs.getString(17));
            // Metadata types ASCII's column as INTEGER and DATE_TRUNC2's as TIMESTAMP.
            assertEquals(java.sql.Types.INTEGER, rs.getMetaData().getColumnType(1));
            assertEquals(java.sql.Types.TIMESTAMP, rs.getMetaData().getColumnType(5));
            // WHERE id = 2 leaves exactly one row.
            assertFalse(rs.next());
        }
    }

    @Test
    public void functionsOverTheStandInsRows() throws Exception {
        GraphQLStubServer server = GraphQLStubServer.start(0);
        try (Connection c = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl());
                ResultSet rs = c.createStatement().executeQuery("SELECT name, ASCII(name), DAY(createdAt), DATE_TRUNC2('month', createdAt), "
                        + "GETUTCDATE(createdAt), IF(age > 30, 'over 30', '30 or less') FROM users WHERE ASCII(name) = 67")) {
            assertTrue(rs.next());
            // Only Carol's name starts with code 67, 'C'. Her createdAt gives day 3, month start
            // April 1 and UTC form 2024-04-03T09:09Z, and her age is over 30.
            assertEquals("Carol|67|3|2024-04-01 00:00:00.0|2024-04-03T09:09Z|over 30", rs.getString(1) + "|" + rs.getInt(2) + "|"
                    + rs.getInt(3) + "|" + rs.getTimestamp(4) + "|" + rs.getString(5) + "|" + rs.getString(6));
            assertFalse(rs.next());
        } finally {
            server.stop();
        }
    }

    @Test
    public void ifAndCaseChooseTheirBranch() throws Exception {
        // n NULL: n > 1 is UNKNOWN, so IF takes its else branch and the simple CASE matches nothing
        assertEquals(List.of("1|small|one|uno", "2|small|none|null", "3|big|more|null"),
                rows("SELECT id, IF(n > 1, 'big', 'small'), CASE WHEN n IS NULL THEN 'none' WHEN n = 1 THEN 'one' ELSE 'more' END, "
                        + "CASE n WHEN 1 THEN 'uno' END FROM f#TEMP ORDER BY id"));
        // IF turns the NULL n into 0, so only id 3, with n = 3, exceeds 2.
        assertEquals(List.of("3"), rows("SELECT id FROM f#TEMP WHERE IF(n IS NULL, 0, n) > 2"));
    }

    @Test
    public void notOfNullIsNull() throws Exception {
        // n = 1 makes n > 1 false, so NOT gives true; n = 3 gives false; a NULL n leaves the
        // result NULL.
        assertEquals(List.of("1|true", "2|null", "3|false"), rows("SELECT id, NOT (n > 1) FROM f#TEMP ORDER BY id"));
    }

    @Test
    public void wrongArgumentsFailWithTheFunctionsMessage() {
        String q = " FROM f#TEMP";
        // Some expected messages come from MessageCatalog.format, which also fills {0} with Ann
        // below; the rest are compared as plain text.
        assertEquals(MessageCatalog.format("You must set one parameter."), error("SELECT ASCII()" + q));
        // DATE_TRUNC2 takes 2 or 3 arguments, so a single one is refused.
        assertEquals("You must set 2 - 3 parameters.", error("SELECT DATE_TRUNC2('day')" + q));
        // n holds numbers, neither a String nor a byte array.
        assertEquals("BASE64_ENCODE requires a byte array or String as input.", error("SELECT BASE64_ENCODE(n)" + q));
        assertEquals(MessageCatalog.format("Year is not a valid value."), error("SELECT DATETIMEFROMPARTS('x', 1, 1, 0, 0, 0, 0)" + q));
        // Month 13 is out of range.
        assertEquals(MessageCatalog.format("Month is not a valid value."), error("SELECT DATETIMEFROMPARTS(2024, 13, 1, 0, 0, 0, 0)" + q));
        assertEquals(MessageCatalog.format("The date part cannot be null."), error("SELECT DATE_TRUNC2(NULL, created)" + q));
        assertEquals(MessageCatalog.format("Invalid date-part string."), error("SELECT DATE_TRUNC2('fortnight', created)" + q));
        assertEquals(MessageCatalog.format("The value is not a valid datetime. Provided [{0}].", "Ann"), error("SELECT DAY(s)" + q));
        // The temporary folder's root is a directory, not a file, and its path is refused as an
        // invalid URI.
        assertEquals("The URI is invalid '" + folder.getRoot().getPath() + "'.", error("SELECT FILEMODIFIEDTIME('" + folder.getRoot().getPath() + "')" + q));
        // 'Ann' cannot be converted to DECIMAL.
        assertEquals("It doesn't support to convert the 'Ann' to 'DECIMAL'.", error("SELECT CAST(s AS DECIMAL(10, 2))" + q));
        assertEquals("You must set at least one parameter.", error("SELECT ConditionalFunction(s)" + q));
        // UPPER is not among the functions the resolver knows.
        assertEquals("The function UPPER is not supported.", error("SELECT UPPER(s)" + q));
    }

    @Test
    public void resolutionModes() throws Exception {
        String sql = "SELECT ascii(s), CASE WHEN n = 1 THEN 'one' END FROM f#TEMP WHERE id = 1";
        // Disable makes the built-ins fresh and looks the others up among the built-ins
        try (Connection c = DriverManager.getConnection("jdbc:graphql:novalidation:URL=http://127.0.0.1:9/graphql;SourceResolvesFunctions=Disable");
                Statement st = c.createStatement()) {
            // A row inserted through the first connection would make ascii give 65, not 97, so
            // each connection has its own f#TEMP and the row is inserted again here.
            st.executeUpdate("INSERT INTO f#TEMP (id, n, s) VALUES (1, 1, 'a')");
            try (ResultSet rs = st.executeQuery(sql)) {
                assertTrue(rs.next());
                // Lower-case ascii('a') resolves to 97, and n = 1 makes the CASE give 'one'.
                assertEquals("97|one", rs.getString(1) + "|" + rs.getString(2));
            }
            // SYSTEM_VARIABLE reports the mode the connection was opened with.
            try (ResultSet rs = st.executeQuery("SELECT SYSTEM_VARIABLE('sourceresolvesfunctions') FROM f#TEMP")) {
                assertTrue(rs.next());
                assertEquals("Disable", rs.getString(1));
            }
        }
        // FullFunction sends every call of a query with a table to the source, which runs none
        try (Connection c = DriverManager.getConnection("jdbc:graphql:novalidation:URL=http://127.0.0.1:9/graphql;SourceResolvesFunctions=FullFunction");
                Statement st = c.createStatement()) {
            st.executeUpdate("INSERT INTO f#TEMP (id, n, s) VALUES (1, 1, 'a')");
            try {
                st.executeQuery(sql);
                fail();
            } catch (SQLException e) {
                // The message names the function as the query wrote it, in lower case.
                assertEquals("The function ascii is not supported.", e.getMessage());
            }
        }
    }

    @Test
    public void aggregatesSkipNullsAndCountRows() throws Exception {
        // Builds a resolver from a ResolveContext with null, zero and false arguments, without any
        // connection.
        FunctionResolver resolver = FunctionCallExpression.resolverFor(new ResolveContext(null, 0, false, null, null), null);
        // With one NULL among 3, 4 and 5, COUNT is 3, SUM 12, AVG 12 / 3 = 4.0 rather than 12 / 4,
        // MIN 3, MAX 5, and STRING_AGG joins 3,4,5.
        Object[] values = {3, null, 4, 5};
        String[] names = {"COUNT", "COUNT_BIG", "SUM", "AVG", "MIN", "MAX", "STRING_AGG"};
        // COUNT gives an Integer, COUNT_BIG and SUM a Long and AVG a Double, and assertEquals
        // compares these types too.
        Object[] expected = {3, 3L, 12L, 4.0, 3, 5, "3,4,5"};
        for (int i = 0; i < names.length; i++) {
            AggregateFunction function = (AggregateFunction) resolver.lookupFunction(names[i], 1, null);
            // Each aggregate threads a state: start creates it, add returns the next one, and
            // finish turns the last into the result.
            Object state = function.start();
            for (Object value : values) {
                state = function.add(state, value);
            }
            assertEquals(names[i], expected[i], function.finish(state));
        }
        AggregateFunction agg = (AggregateFunction) resolver.lookupFunction("string_agg", 1, null);
        // An array of value and separator sets the separator, so "; " joins a and b.
        Object state = agg.add(agg.add(agg.start(), new Object[] {"a", "; "}), new Object[] {"b", "; "});
        assertEquals("a; b", agg.finish(state));
        // Over only a NULL value, STRING_AGG's result is null.
        assertNull(agg.finish(agg.add(agg.start(), null)));
    }
}
