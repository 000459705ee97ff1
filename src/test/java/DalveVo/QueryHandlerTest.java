/*
 * Checks how rows are read from the GraphQL stub server through the SYS_DATA script: cursor and
 * offset paging, WHERE criteria turned into arguments, lookups by key, oneOf key inputs and ORDER
 * BY arguments. One server is shared by all tests, and its request log is cleared before each one,
 * so indexes into sent() count only that test's data requests, starting at 0. select drives the
 * script page by page until no next page is flagged.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

/**
 * The graphqladoSelect operation against the GraphQL stand-in, run the way the engine runs it:
 * the statement of one view and its columns in the session, the SYS_DATA script again while a
 * next page is recorded.
 */
public class QueryHandlerTest {
    private static GraphQLStubServer stub;

    @BeforeClass
    public static void start() throws Exception {
        stub = GraphQLStubServer.start(0);
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    @Before
    public void clear() {
        stub.clearRequests();
    }

    /**
     * Settings are name/value pairs, passed on to GraphqlColumnGeneratorTest.connectionTo together
     * with this class's server.
     */
    static ConnectionProperties2 connection(String... settings) {
        return GraphqlColumnGeneratorTest.connectionTo(stub, settings);
    }

    /** The rows of every page of the view the statement reads, with the view's columns as given. */
    static List<ConnectionInfo> select(ConnectionProperties2 connection, String sql, Binding[] columns) throws Exception {
        // The FROM name of the parsed statement becomes the script's Table input.
        SelectStatement statement = (SelectStatement) new SqlParser(sql).parse();
        ConnectionInfo input = new ConnectionInfo();
        input.setValue("Table", statement.getFrom().getName());
        SessionContext session = new SessionContext(connection, input);
        session.setObject("statement", statement);
        session.setObject("columns", columns);
        List<ConnectionInfo> rows = new ArrayList<>();
        // The script always runs at least once, and Boolean.TRUE.equals treats an unset or null
        // nextPage as the last page.
        do {
            rows.addAll(ScriptRunner.run("SYS_DATA.RSD", session, "GET"));
            // Clearing the session's rows after each run lets the next run start from an empty row
            // list.
            session.getRows().clear();
        } while (Boolean.TRUE.equals(session.getObject("nextPage")));
        return rows;
    }

    static List<ConnectionInfo> select(ConnectionProperties2 connection, String sql) throws Exception {
        String table = ((SelectStatement) new SqlParser(sql).parse()).getFrom().getName();
        // When no columns are given, they come from DirectMetadataProvider for the FROM table,
        // which means the SQL is parsed twice.
        return select(connection, sql, new DirectMetadataProvider(connection).getColumns(null, null, table));
    }

    static List<String> values(List<ConnectionInfo> rows, String column) {
        return GraphqlColumnGeneratorTest.names(rows, column);
    }

    /** The data requests the stand-in saw (introspection left out). */
    static List<GraphQLStubServer.Recorded> sent() {
        // Queries that mention __schema are introspection and are dropped, so indexes count data
        // requests only.
        return stub.requests().stream().filter(r -> !r.query().contains("__schema")).toList();
    }

    @Test
    public void cursorPagesReturnAllRows() throws Exception {
        // users has 20 rows, and with PageSize 7 they arrive in pages of 7, 7 and 6, so three
        // requests are made.
        List<ConnectionInfo> rows = select(connection("PageSize", "7"), "SELECT id, name, address_city FROM users");
        assertEquals(20, rows.size());
        assertEquals("Alice", rows.get(0).getValue("name"));
        assertEquals("Springfield", rows.get(19).getValue("address_city"));
        assertEquals(3, sent().size());
        assertEquals(7, sent().get(0).variables().get("first"));
        // The first page sends no cursor, while later pages send one.
        assertNull(sent().get(0).variables().get("after"));
        assertNotNull(sent().get(2).variables().get("after"));
    }

    @Test
    public void offsetPagesReturnAllRows() throws Exception {
        // The 24 rows arrive as pages of 10, 10 and 4.
        List<ConnectionInfo> rows = select(connection("PageSize", "10"), "SELECT id, name FROM products_items");
        assertEquals(24, rows.size());
        assertEquals("p24", rows.get(23).getValue("id"));
        // pages count from 1: the first page sends no page, the next ones 2 and 3; the total count ends it
        assertEquals(3, sent().size());
        assertNull(sent().get(0).variables().get("page_1"));
        assertEquals(3, sent().get(2).variables().get("page_1"));
    }

    @Test
    public void arrayOffsetPagesUntilOneIsShort() throws Exception {
        ConnectionProperties2 connection = connection("PageSize", "8");
        // without a total count the offset paging has no end marker
        connection.getAttributes().put("MetadataProvider", new DirectMetadataProvider(connection) {
            @Override
            public List<ConnectionInfo> getTables() throws Exception {
                List<ConnectionInfo> tables = super.getTables();
                for (ConnectionInfo table : tables) {
                    table.setValue("other:paginationObjects", MapUtil.replace(table.getValue("other:paginationObjects"), ",'fields':[{'name':'totalCount','type':'Int'}]", ""));
                }
                return tables;
            }
        });
        // With PageSize 8 the 24 rows fill three pages exactly, so a fourth request, page 4, is
        // needed to find a short page.
        assertEquals(24, select(connection, "SELECT id FROM products_items").size());
        // 8, 8, 8 full pages, then an empty one
        assertEquals(4, sent().size());
        assertFalse(sent().get(0).query().contains("totalCount"));
        assertEquals(4, sent().get(3).variables().get("page_1"));
    }

    @Test
    public void criteriaTheArgumentsTakeAreSent() throws Exception {
        // Of the two filters, only products_category has a matching argument on the server side.
        List<ConnectionInfo> rows = select(connection(), "SELECT id, price FROM products_items WHERE products_category = 'games' AND price > 30");
        // the category is the server's to filter; the price is left to the engine
        assertEquals(6, rows.size());
        assertEquals("games", sent().get(0).variables().get("category"));
        assertFalse(sent().get(0).query().contains("price:"));
        // a filter column the response does not return keeps the value sent, so the engine's WHERE holds
        rows = select(connection(), "SELECT name, filter_status FROM users WHERE filter_status = 'PENDING' AND filter_minAge = 40");
        // Both filter_ columns are sent together in one filter input object, as the map compared
        // below shows.
        assertEquals(List.of("Eve", "Mallory", "Peggy", "Yolanda"), values(rows, "name"));
        assertEquals("PENDING", rows.get(0).getValue("filter_status"));
        assertEquals(java.util.Map.of("status", "PENDING", "minAge", 40), sent().get(1).variables().get("filter"));
        // OR is never sent
        select(connection(), "SELECT id FROM products_items WHERE products_category = 'games' OR name = 'x'");
        // This is the test's third request, since each earlier select here sent one. With OR in
        // the WHERE, no category is sent.
        assertNull(sent().get(2).variables().get("category"));
    }

    @Test
    public void lookupByIdTakesItsPath() throws Exception {
        // An equality on id switches to the single-object user(id:) query instead of the paged
        // list.
        List<ConnectionInfo> rows = select(connection(), "SELECT id, name, tags FROM users WHERE id = '3'");
        assertEquals(List.of("Carol"), values(rows, "name"));
        // A list field comes back as JSON array text in a single column.
        assertEquals("[\"admin\",\"beta\"]", rows.get(0).getValue("tags"));
        assertTrue(sent().get(0).query(), sent().get(0).query().contains("user(id: \"3\") {"));
        // a child table: the parent's key picks the lookup, and the parent's values go into each row
        rows = select(connection(), "SELECT id, users_id FROM users_orders WHERE users_id = '5'");
        assertEquals(List.of("o5", "o6"), values(rows, "id"));
        assertEquals(List.of("5", "5"), values(rows, "users_id"));
        assertTrue(sent().get(1).query().contains("user(id: \"5\") {"));
    }

    @Test
    public void oneAlternativeOfAOneOfInputIsSent() throws Exception {
        // email is one alternative of the key input, so it alone is sent in the key variable.
        assertEquals(List.of("Bob"), values(select(connection(), "SELECT name FROM users WHERE email = 'bob@example.com'"), "name"));
        assertEquals(java.util.Map.of("email", "bob@example.com"), sent().get(0).variables().get("key"));
        assertTrue(sent().get(0).query().contains("userBy(key: $key)"));
        // When key_id and email are both given, only the id alternative is sent.
        select(connection(), "SELECT name FROM users WHERE key_id = '4' AND email = 'bob@example.com'");
        assertEquals(java.util.Map.of("id", "4"), sent().get(1).variables().get("key"));
    }

    @Test
    public void orderByGoesToItsArgumentWhereTheMetadataHasIt() throws Exception {
        ConnectionProperties2 connection = connection();
        // The column rows are fetched and edited before they become bindings, so the orderBy
        // metadata exists only for this test.
        List<ConnectionInfo> columns = new DirectMetadataProvider(connection).getColumnRows("users");
        Binding[] bindings = new Binding[columns.size()];
        for (int i = 0; i < bindings.length; i++) {
            if (columns.get(i).getValue("ColumnName").equals("age")) {
                // The format is a template: filled in with age and DESC, it gives the text checked
                // below.
                columns.get(i).setValue("other:orderBy", "orderBy:age");
                columns.get(i).setValue("other:orderByFormat", "{field: {orderByArgumentValue}, direction: {sortOrder}}");
            }
            bindings[i] = DirectMetadataProvider.toBinding(i, columns.get(i));
        }
        List<ConnectionInfo> rows = select(connection, "SELECT name, age FROM users ORDER BY age DESC, name", bindings);
        // Sorted by age descending, the first row holds the highest age, 67.
        assertEquals("67", rows.get(0).getValue("age"));
        assertTrue(sent().get(0).query(), sent().get(0).query().contains("orderBy: {field: age, direction: DESC}"));
    }
}
