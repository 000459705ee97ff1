/*
 * Tests connecting through DriverManager. It covers each accepted URL prefix, the refusal of
 * unknown properties unless the novalidation prefix is used, how values from the URL, a Properties
 * object and defaults combine, and the property list that getPropertyInfo reports. Settings are
 * read from the ConnectionHandle behind each connection.
 */
package DalveVo;

import static org.junit.Assert.*;

import cdata.jdbc.graphql.GraphQLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.Test;

public class DriverConnectTest {
    /**
     * Reads the parsed settings held behind a driver connection.
     */
    private static ConnectionSettings settings(Connection c) {
        return ((ConnectionHandle) DriverUtil.getHandle(c)).getSettings();
    }

    @Test
    public void connectsWithEachUrlForm() throws Exception {
        // The vendor prefix is built from the first segment of the connection class's package
        // name.
        String vendor = "jdbc:" + GraphQLConnection.class.getPackageName().split("\\.")[0] + ":graphql:";
        String[] prefixes = { "jdbc:graphql:", vendor, "jdbc:graphql:novalidation:", vendor + "config:" };
        for (String prefix : prefixes) {
            try (Connection c = DriverManager.getConnection(prefix + "URL=http://127.0.0.1:4000/graphql;Timeout=5")) {
                assertTrue(c instanceof GraphQLConnection);
                assertEquals("http://127.0.0.1:4000/graphql", settings(c).get("url"));
                assertEquals(5, settings(c).getInt("Timeout", 0));
                // Of the four prefixes, only the one ending in config: sets DriverConfigOnly.
                assertEquals(prefix.endsWith("config:"), settings(c).getBoolean("DriverConfigOnly", false));
            }
        }
        assertFalse(new GraphQLDriver().acceptsURL("jdbc:other:URL=x"));
    }

    @Test
    public void unknownPropertyIsRefusedUnlessNoValidation() throws Exception {
        try {
            DriverManager.getConnection("jdbc:graphql:URL=http://127.0.0.1:4000/graphql;Colour=red");
            fail();
        } catch (SQLException e) {
            // The message names the refused property in lower case.
            assertTrue(e.getMessage(), e.getMessage().contains("colour"));
        }
        Properties p = new Properties();
        p.put("Colour", "red");
        try (Connection c = DriverManager.getConnection("jdbc:graphql:novalidation:URL=http://127.0.0.1:4000/graphql", p)) {
            // Under novalidation the unknown property is kept and can be read back by its
            // lower-case name.
            assertEquals("red", ((ConnectionHandle) DriverUtil.getHandle(c)).getCallerProperty("colour"));
        }
    }

    @Test
    public void settingsStringWinsOverPropertiesAndDefaults() throws Exception {
        Properties p = new Properties();
        // These names carry a space or an underscore and still match AuthScheme and PageSize, and
        // lookups ignore case, as user and pagesize show.
        p.put("Auth Scheme", "Basic");
        p.put("User", "ann");
        p.put("Page_Size", "10");
        // Quotes let a value hold spaces or a semicolon: ' 20 ' becomes 20 and "a;b" stays whole.
        // The URL's PageSize of 20 also wins over the Properties value of 10.
        try (Connection c = DriverManager.getConnection("jdbc:graphql:URL=http://h/graphql;PageSize=' 20 ';Password=\"a;b\"", p)) {
            ConnectionSettings s = settings(c);
            assertEquals("Basic", s.get("AuthScheme"));
            assertEquals("ann", s.get("user"));
            assertEquals("20", s.get("pagesize"));
            assertEquals("a;b", s.get("password"));
            // ExpandTablesDepth is set nowhere, so it comes from its default.
            assertEquals("2", s.get("ExpandTablesDepth"));
        }
    }

    @Test
    public void propertyInfoListsVisiblePropertiesWithDefaults() throws Exception {
        DriverPropertyInfo[] info = new GraphQLDriver().getPropertyInfo("jdbc:graphql:URL=http://h/graphql;AuthScheme=Basic", null);
        // There are 96 entries, matching the count of included definitions below. AuthScheme comes
        // first, required, and both it and the URL carry the values given in the connection
        // string.
        assertEquals(96, info.length);
        assertEquals("AuthScheme", info[0].name);
        assertEquals("Basic", info[0].value);
        assertEquals("http://h/graphql", info[1].value);
        assertTrue(info[0].required);
        PropertyDefinitions defs = ProductRegistry.getDefinitions("jdbc");
        int included = 0;
        // Walks the jdbc property definitions with next, counting those marked included.
        while (defs.next()) {
            if (defs.isIncluded()) {
                included++;
            }
        }
        assertEquals(96, included);
    }
}
