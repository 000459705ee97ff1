/*
 * Exercises stored procedures over JDBC against a GraphQL stub server: mutations listed and called
 * as procedures, arguments bound by name or position, list arguments filled from temporary tables,
 * the CreateSchema built-in, and argument errors. One connection and one server serve all tests.
 * Before each test the server is reset, its request log is emptied and a new Statement is made, so
 * lastMutation sees only that test's calls.
 */
package DalveVo;

import static org.junit.Assert.*;

import cdata.jdbc.graphql.GraphQLSPResultSet;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;
import stubs.graphql.GraphQLStubServer;

/** Mutations as stored procedures and the built-in procedures, through JDBC against the stand-in. */
public class ProceduresJdbcTest {
    /**
     * Shared by every test in the class; created once in start and closed in stop.
     */
    private static GraphQLStubServer server;
    private static Connection c;
    private Statement st;

    @BeforeClass
    public static void start() throws Exception {
        server = GraphQLStubServer.start(0);
        c = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl());
    }

    @AfterClass
    public static void stop() throws Exception {
        c.close();
        server.stop();
    }

    @Before
    public void reset() throws Exception {
        // Runs before each test, so every test starts from the server's reset state; expected
        // values such as the id "21" returned by createUser rest on this.
        server.reset();
        server.clearRequests();
        st = c.createStatement();
    }

    /**
     * Drains the result set from its current position, reading one named column per row as a
     * string. A row the caller already moved to with next is left out, as in the createUser check
     * below.
     */
    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        return values;
    }

    /** The variables of the last mutation the stand-in received. */
    private static Map<String, Object> lastMutation() {
        // Each match overwrites the one before, so the variables of the last request whose query
        // starts with "mutation" win. Returns null when no mutation was sent since the last clear.
        Map<String, Object> variables = null;
        for (GraphQLStubServer.Recorded r : server.requests()) {
            if (r.query().startsWith("mutation")) {
                variables = r.variables();
            }
        }
        return variables;
    }

    private String failure(String sql) throws SQLException {
        // Reuses MergeJoinOperatorTest's error helper with the statement's own connection, which
        // is the shared one.
        return MergeJoinOperatorTest.error(st.getConnection(), sql);
    }

    @Test
    public void proceduresAndTheirParametersAreListed() throws Exception {
        DatabaseMetaData md = c.getMetaData();
        List<String> procedures = column(md.getProcedures(null, null, "%"), "PROCEDURE_NAME");
        // Mutations are listed beside the built-in CreateSchema. SYS_ACTIVATELICENSE is left out
        // of the list, though the last test still runs it.
        assertTrue(procedures.toString(), procedures.containsAll(List.of("createOrder", "CreateSchema", "createUser", "deleteUser", "updateUser")));
        assertFalse(procedures.contains("SYS_ACTIVATELICENSE"));

        ResultSet rs = md.getProcedureColumns(null, null, "createUser", "%");
        assertTrue(rs.next());
        assertEquals("name", rs.getString("COLUMN_NAME"));
        assertEquals(DatabaseMetaData.procedureNoNulls, rs.getInt("NULLABLE"));
        assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt("COLUMN_TYPE"));
        // The name row was already read by next above, so column collects only the remaining three
        // parameters, in declaration order.
        assertEquals(List.of("email", "age", "status"), column(rs, "COLUMN_NAME"));
        rs = md.getProcedureColumns(null, null, "createUser", "age");
        assertTrue(rs.next());
        assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
        assertEquals(3, rs.getInt("ORDINAL_POSITION"));
        // A list-of-input-objects parameter names, in its remarks, the temporary table that
        // supplies its rows.
        assertTrue(column(md.getProcedureColumns(null, null, "createOrder", "items"), "REMARKS").get(0).contains("'createOrder_items' temporary table"));
        assertEquals(List.of("FileData"), column(md.getProcedureColumns(null, null, "CreateSchema", "FileData"), "COLUMN_NAME"));

        // The pattern sys_proc% matches exactly these two system tables, which hold the procedure
        // data in table form.
        assertEquals(List.of("sys_procedures", "sys_procedureparameters"),
                column(md.getTables(null, null, "sys_proc%", null), "TABLE_NAME"));
        assertEquals(List.of("userId", "items"),
                column(st.executeQuery("SELECT ColumnName FROM sys_procedureparameters WHERE ProcedureName = 'createOrder'"), "ColumnName"));

        // ExposeDynamicProcedures=false hides the procedures made from mutations but keeps
        // built-ins such as CreateSchema; running a hidden one fails as if it did not exist.
        try (Connection off = DriverManager.getConnection("jdbc:graphql:URL=" + server.getUrl() + ";ExposeDynamicProcedures=false")) {
            procedures = column(off.getMetaData().getProcedures(null, null, "%"), "PROCEDURE_NAME");
            assertTrue(procedures.toString(), procedures.contains("CreateSchema") && !procedures.contains("createUser"));
            assertTrue(assertThrows(SQLException.class, () -> off.createStatement().executeQuery("EXEC createUser name = 'a'"))
                    .getMessage().contains("does not exist"));
        }
    }

    @Test
    public void scalarMutationChangesTheDataAndReturnsItsResult() throws Exception {
        // The @ before parameter names is optional, and the other tests leave it out.
        ResultSet rs = st.executeQuery("EXEC createUser @name = 'Zed', @age = 33");
        assertTrue(rs instanceof GraphQLSPResultSet);
        assertTrue(rs.next());
        assertEquals("21", rs.getString("id"));
        assertEquals(33, rs.getInt("age"));
        assertEquals("ACTIVE", rs.getString("status"));
        // A nested field the mutation result leaves empty reads as SQL NULL.
        rs.getString("address_geo_lat");
        assertTrue(rs.wasNull());
        assertFalse(rs.next());
        // Only the arguments given are sent: status is not in the variables, yet it reads back as
        // ACTIVE in the result.
        assertEquals(Map.of("name", "Zed", "age", 33), lastMutation());
        // This follow-up SELECT shows that the server's data changed, not just the returned row.
        assertEquals(List.of("Zed"), column(st.executeQuery("SELECT name FROM users WHERE id = '21'"), "name"));
    }

    @Test
    public void callableStatementBindsByPositionAndName() throws Exception {
        // The placeholder binds the first parameter by position, while the others are bound by
        // name on the same call.
        CallableStatement call = c.prepareCall("{call updateUser(?)}");
        call.setString(1, "1");
        call.setString("name", "Ann");
        // setNull sends the argument with an explicit null, which differs from leaving it out: the
        // check below wants the key present with a null value.
        call.setNull("email", Types.VARCHAR);
        assertTrue(call.executeQuery() instanceof GraphQLSPResultSet);
        assertEquals("Ann", call.getString("name"));
        assertNull(call.getString("email"));
        assertTrue(call.wasNull());
        Map<String, Object> sent = lastMutation();
        assertTrue(sent.containsKey("email") && sent.get("email") == null);
        assertEquals(List.of("Ann"), column(st.executeQuery("SELECT name FROM users WHERE id = '1'"), "name"));
    }

    @Test
    public void listOfInputObjectsComesFromItsTemporaryTables() throws Exception {
        // Each row of createOrder_items#TEMP becomes one element of the items list. A column left
        // out, such as price in row 2, is also missing from that element's map.
        PreparedStatement insert = c.prepareStatement("INSERT INTO createOrder_items#TEMP (RowID, sku, quantity, price) VALUES (?, ?, ?, ?)");
        insert.setInt(1, 1);
        insert.setString(2, "SKU-001");
        insert.setInt(3, 2);
        insert.setDouble(4, 1.5);
        insert.executeUpdate();
        st.executeUpdate("INSERT INTO createOrder_items#TEMP (RowID, sku, quantity) VALUES (2, 'SKU-002', 1)");
        // A nested list is filled from its own temporary table; ParentID 2 attaches the note to
        // the item row whose RowID is 2.
        st.executeUpdate("INSERT INTO createOrder_items_notes#TEMP (ParentID, text) VALUES (2, 'gift wrap')");
        ResultSet rs = st.executeQuery("EXECUTE createOrder userId = '3'");
        assertTrue(rs.next());
        // 3.0 equals quantity 2 times price 1.5 for the first item, the only item with a price.
        assertEquals(3.0, rs.getDouble("total"), 0);
        assertEquals(List.of(Map.of("sku", "SKU-001", "quantity", 2, "price", 1.5),
                Map.of("sku", "SKU-002", "quantity", 1, "notes", List.of(Map.of("text", "gift wrap")))), lastMutation().get("items"));
        // the rows went with the call
        assertTrue(failure("SELECT * FROM createOrder_items#TEMP").contains("does not exist"));
    }

    @Test
    public void argumentErrors() throws Exception {
        // name is a required argument, so a call that gives only email fails, naming it.
        assertTrue(failure("EXEC createUser email = 'x@y.org'"), failure("EXEC createUser email = 'x@y.org'").contains("Missing field argument 'name'"));
        assertEquals("Invalid parameter name 'nick' for procedure 'createUser'", failure("EXEC createUser name = 'a', nick = 'b'"));
        // createUser takes four parameters counted from 0, so the fifth value sits at index 4, out
        // of range.
        assertEquals("Invalid parameter index [4] for procedure 'createUser'.", failure("{call createUser('a', 'b', 1, 'ACTIVE', 'x')}"));
        // sys_tables is a table, so running it as a procedure is refused.
        assertTrue(failure("EXEC sys_tables").contains("not a procedure"));
    }

    @Test
    public void createSchemaGivesTheFileOfTheTable() throws Exception {
        // With no file location given, the schema comes back Base64-encoded in FileData.
        ResultSet rs = st.executeQuery("EXEC CreateSchema TableName = 'users'");
        assertTrue(rs.next());
        assertEquals("Success", rs.getString("Result"));
        byte[] file = Base64.getDecoder().decode(rs.getString("FileData"));
        // Each attr element of the schema names one column; the loop checks that they match
        // getColumns in count and in order.
        NodeList attrs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(file))
                .getElementsByTagName("attr");
        List<String> columns = column(c.getMetaData().getColumns(null, null, "users", null), "COLUMN_NAME");
        assertEquals(columns.size(), attrs.getLength());
        for (int i = 0; i < attrs.getLength(); i++) {
            assertEquals(columns.get(i), attrs.item(i).getAttributes().getNamedItem("name").getNodeValue());
        }

        Path target = Files.createTempFile("users", ".rsd");
        try {
            // A second positional argument naming a file makes the schema go there instead, so
            // FileData is null and the file holds the text the first call returned.
            CallableStatement call = c.prepareCall("{call CreateSchema(?, ?)}");
            call.setString(1, "users");
            call.setString(2, target.toString());
            call.execute();
            assertEquals("Success", call.getString("Result"));
            assertNull(call.getString("FileData"));
            assertEquals(new String(file, StandardCharsets.UTF_8), Files.readString(target));
        } finally {
            Files.delete(target);
        }
    }

    @Test
    public void licenceProceduresRefuseAndIndexesListTheKey() throws Exception {
        // The licence procedure can be run, but it refuses to install anything.
        assertTrue(failure("EXEC sys_activatelicense ProductKey = 'x', FileLocation = 'y'").contains("cannot be installed"));
        // sys_indexes gives id as the only key column of users.
        assertEquals(List.of("id"), column(st.executeQuery("SELECT ColumnName FROM sys_indexes WHERE TableName = 'users'"), "ColumnName"));
    }
}
