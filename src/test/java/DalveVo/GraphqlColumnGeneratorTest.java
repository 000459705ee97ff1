/*
 * Checks that the SYS_TABLES.RSD and SYS_TABLECOLUMNS.RSD scripts, run through ScriptRunner,
 * report tables and columns built from the schema of a GraphQLStubServer that the whole class
 * shares. Each test builds connection settings with connection or connectionTo and runs a script
 * through run, which puts the table name into the input row. It then picks values out of the rows
 * with names and find. The stub is started once before all tests and stopped after them. The
 * one-of test switches a rejection flag on the stub and turns it back off in a finally block, so
 * the other tests always see the default server.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

/**
 * The sys_tables and sys_tablecolumns operations against the GraphQL stand-in.
 */
public class GraphqlColumnGeneratorTest {
    /**
     * Shared by every test in the class, so any setting a test changes on it must be put back
     * before that test ends.
     */
    private static GraphQLStubServer stub;

    @BeforeClass
    public static void start() throws Exception {
        // Tests reach the server only through getUrl, so they don't depend on which port it was
        // given.
        stub = GraphQLStubServer.start(0);
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    /**
     * Binds connectionTo to the class's shared stub.
     */
    static ConnectionProperties2 connection(String... settings) {
        return connectionTo(stub, settings);
    }

    /** The settings of a connection to the stand-in, with these name, value pairs. */
    static ConnectionProperties2 connectionTo(GraphQLStubServer stub, String... settings) {
        // The url entry goes in first, so a "url" pair among the settings would replace it.
        // Settings are name, value pairs and need an even count, because an odd count makes
        // settings[i + 1] run past the array. A Hashtable also refuses null values. For example,
        // ("ExposeAbstractTypes", "INTERFACE") gives two entries: url and ExposeAbstractTypes.
        Hashtable<String, Object> values = new Hashtable<>();
        values.put("url", stub.getUrl());
        for (int i = 0; i < settings.length; i += 2) {
            values.put(settings[i], settings[i + 1]);
        }
        return new ConnectionProperties2(values);
    }

    /**
     * The table name goes into the input row under "TableName"; SYS_TABLES is called with null
     * here. Every script runs with the "GET" method.
     */
    static List<ConnectionInfo> run(String script, ConnectionProperties2 connection, String tableName) throws Exception {
        ConnectionInfo input = new ConnectionInfo();
        input.setValue("TableName", tableName);
        return ScriptRunner.run(script, new SessionContext(connection, input), "GET");
    }

    /**
     * Returns one value per row, in row order, so the result can be compared against an ordered
     * list.
     */
    static List<String> names(List<ConnectionInfo> rows, String attribute) {
        List<String> names = new ArrayList<>();
        for (ConnectionInfo row : rows) {
            names.add(row.getValue(attribute));
        }
        return names;
    }

    /**
     * Returns the first matching row. value must not be null, since equals is called on it. On a
     * miss the error lists every value of that attribute, so a failure shows what was there.
     */
    static ConnectionInfo find(List<ConnectionInfo> rows, String attribute, String value) {
        for (ConnectionInfo row : rows) {
            if (value.equals(row.getValue(attribute))) {
                return row;
            }
        }
        throw new AssertionError(value + " not in " + names(rows, attribute));
    }

    @Test
    public void schemaGivesViewsAndTemporaryTables() throws Exception {
        // The seven table names are checked in their exact order, not just as a set.
        List<ConnectionInfo> tables = run("SYS_TABLES.RSD", connection(), null);
        assertEquals(List.of("users", "users_orders", "users_orders_items", "products_items", "categories",
                "createOrder_items", "createOrder_items_notes"), names(tables, "TableName"));
        // a Relay connection is one view with its edges/node path; the lookups user(id) and userBy(key) merge with it
        ConnectionInfo users = find(tables, "TableName", "users");
        assertEquals("VIEW", users.getValue("TableType"));
        // The connection path and the two lookup fields all show up as possible paths of the
        // single users view.
        assertEquals("[{'path':'/users/edges/node'},{'id':{'path':'/user'}},{'path':'/userBy'}]", users.getValue("other:possiblePaths"));
        // The first argument is the failure message, so a failed check prints the whole pagination
        // string.
        assertTrue(users.getValue("other:paginationObjects"), users.getValue("other:paginationObjects")
                .contains("'cursorPath':'after','cursorType':'String','depth':'1','isConnection':'true','pageSizeArgumentPath':'first'"));
        assertEquals("[{'or':[{'and':['key_id']},{'and':['email']}]}]", users.getValue("other:oneOfGroups"));
        assertTrue(find(tables, "TableName", "users_orders").getValue("other:possiblePaths").contains("{'users_id':{'path':'/user/orders'}}"));
        // an offset-paged page type: its list field is the view
        String products = find(tables, "TableName", "products_items").getValue("other:paginationObjects");
        assertTrue(products, products.contains("'offsetArgumentDefaultValue':'1','offsetArgumentPath':'page'")
                && products.contains("'paginationType':'Offset','fields':[{'name':'totalCount','type':'Int'}]"));
        // a plain list has no paging
        assertEquals("", find(tables, "TableName", "categories").getValue("other:paginationObjects"));
        // The nested list under the createOrder input is reported as a temporary table, not as a
        // view.
        assertEquals("TEMPORARY_TABLE", find(tables, "TableName", "createOrder_items_notes").getValue("TableType"));
    }

    @Test
    public void interfaceAndUnionMembersOnlyWhenExposed() throws Exception {
        // ExposeAbstractTypes decides which abstract kind becomes tables. INTERFACE adds the
        // payments table and one table per implementing type, but no union members. UNION adds the
        // union members but not the interface table.
        List<String> interfaces = names(run("SYS_TABLES.RSD", connection("ExposeAbstractTypes", "INTERFACE"), null), "TableName");
        assertTrue(interfaces.containsAll(List.of("payments", "payments_CardPayment", "payments_BankTransfer")));
        assertFalse(interfaces.contains("search_User"));
        List<String> unions = names(run("SYS_TABLES.RSD", connection("ExposeAbstractTypes", "UNION"), null), "TableName");
        assertTrue(unions.containsAll(List.of("search_User", "search_Product")));
        assertFalse(unions.contains("payments"));
    }

    @Test
    public void columnsOfOneTable() throws Exception {
        // Asking for one table returns columns of that table only, which the distinct check on the
        // next line confirms.
        List<ConnectionInfo> columns = run("SYS_TABLECOLUMNS.RSD", connection(), "users");
        assertEquals(List.of("users"), names(columns, "TableName").stream().distinct().toList());
        // Exactly one column, id, is marked as a key.
        assertEquals(List.of("id"), columns.stream().filter(c -> "true".equals(c.getValue("IsKey"))).map(c -> c.getValue("ColumnName")).toList());
        ConnectionInfo lat = find(columns, "ColumnName", "address_geo_lat");
        assertEquals("double", lat.getValue("DataTypeName"));
        // The column name joins the nested field names with underscores, while the relative path
        // keeps them as a slash path.
        assertEquals("address/geo/lat", lat.getValue("other:relativePath"));
        assertEquals("datetime", find(columns, "ColumnName", "createdAt").getValue("DataTypeName"));
        assertEquals("string", find(columns, "ColumnName", "tags").getValue("other:argListOfType"));
        // an input-object argument flattens into filter columns; paging arguments are no columns
        ConnectionInfo minAge = find(columns, "ColumnName", "filter_minAge");
        assertEquals("filter:=", minAge.getValue("other:filter"));
        assertEquals("UserFilter", minAge.getValue("other:argumentType"));
        assertEquals("minAge", minAge.getValue("other:inputPath"));
        assertEquals("int", minAge.getValue("DataTypeName"));
        // first is the page-size argument of the users connection, so it gives no column.
        assertFalse(names(columns, "ColumnName").contains("first"));
        // an argument matching a returned column is merged into it
        ConnectionInfo email = find(columns, "ColumnName", "email");
        assertEquals("key:=", email.getValue("other:filter"));
        assertEquals("UserKey!", email.getValue("other:argumentType"));
        // The argument email is merged into the returned email column, with a filter and an
        // argument type but mirror set to false.
        assertEquals("false", email.getValue("other:mirror"));
        // a child table gets its parent's key and arguments, and a list of objects past the depth becomes a fragment
        List<ConnectionInfo> items = run("SYS_TABLECOLUMNS.RSD", connection(), "users_orders_items");
        assertEquals("id:=", find(items, "ColumnName", "users_id").getValue("other:filter"));
        // The parent id two levels up carries depth 2.
        assertEquals("2", find(items, "ColumnName", "users_orders_id").getValue("other:depth"));
        assertEquals("status:=", find(items, "ColumnName", "users_status").getValue("other:filter"));
        // The Java literal escapes its backslashes, so the expected value holds literal
        // backslash-r backslash-n character pairs, not real line breaks.
        assertEquals("fragment notes on Note {\\r\\ntext\\r\\n}\\r\\n", find(items, "ColumnName", "notes").getValue("other:fragment"));
    }

    @Test
    public void serverWithoutIsOneOfStillGivesTables() throws Exception {
        // The stub now rejects introspection queries that ask for isOneOf. The flag is cleared in
        // finally because the stub is shared.
        stub.setRejectOneOf(true);
        try {
            // Emptying the recorded requests makes the counts below start from zero.
            stub.clearRequests();
            // This same settings object is reused for the second run, to show that the fallback
            // level is kept on it.
            ConnectionProperties2 connection = connection();
            List<ConnectionInfo> tables = run("SYS_TABLES.RSD", connection, null);
            assertEquals(7, tables.size());
            // oneOf is unknown, so the key columns are no one-of group
            assertEquals("", find(tables, "TableName", "users").getValue("other:oneOfGroups"));
            List<GraphQLStubServer.Recorded> sent = stub.requests();
            // Two requests: the first introspection asks for isOneOf and is rejected, and the
            // retry leaves it out.
            assertEquals(2, sent.size());
            assertTrue(sent.get(0).query().contains("isOneOf"));
            assertFalse(sent.get(1).query().contains("isOneOf"));
            // the connection remembers the level that worked
            run("SYS_TABLES.RSD", connection, null);
            // The second run adds just one request, without isOneOf, so there is no failed first
            // attempt this time.
            assertEquals(3, stub.requests().size());
            assertFalse(stub.requests().get(2).query().contains("isOneOf"));
        } finally {
            stub.setRejectOneOf(false);
        }
    }
}
