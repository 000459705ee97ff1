/*
 * Tests the SYS_CONNECT script against one local GraphQL server that accepts a fixed Basic user
 * and a fixed bearer token. The connect helper turns each run into either null or the error
 * message, so each test can compare outcomes as strings. The tests check the Authorization header
 * and introspection query that are sent, and the errors for rejected credentials, a wrong path and
 * a port with no listener.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;

/**
 * The test-connection operation (sys_connect): the request it sends and the errors it reports.
 */
public class SchemaIntrospectorTest {
    /**
     * Shared by both tests and configured once before either runs: it accepts Basic user ann with
     * secret, and bearer token token123.
     */
    private static GraphQLStubServer stub;

    @BeforeClass
    public static void start() throws Exception {
        stub = GraphQLStubServer.start(0);
        stub.setBasicCredentials("ann", "secret");
        stub.addBearerToken("token123");
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    /**
     * Runs SYS_CONNECT with the given name/value settings and returns null on success or the
     * MetadataException message, so callers compare errors as plain strings.
     */
    private static String connect(String... settings) throws Exception {
        try {
            GraphqlColumnGeneratorTest.run("SYS_CONNECT.RSD", connection(settings), null);
            return null;
        } catch (MetadataException e) {
            return e.getMessage();
        }
    }

    private static ConnectionProperties2 connection(String... settings) {
        return GraphqlColumnGeneratorTest.connectionTo(stub, settings);
    }

    @Test
    public void sendsTheSchemedAuthorization() throws Exception {
        // Clearing first makes requests 0 and 1 the two connects below, in that order.
        stub.clearRequests();
        assertNull(connect("AuthScheme", "Basic", "User", "ann", "Password", "secret"));
        assertNull(connect("AuthScheme", "OAuth", "OAuthAccessToken", "token123"));
        assertEquals("Basic YW5uOnNlY3JldA==", stub.requests().get(0).authorization());
        assertEquals("Bearer token123", stub.requests().get(1).authorization());
        assertTrue(stub.requests().get(0).query().startsWith("query q{ __schema {"));
        // OAuth without a token fails with the missing property named in lower case.
        assertEquals("The connection property 'oauthaccesstoken' must be set.", connect("AuthScheme", "OAuth"));
    }

    @Test
    public void failuresCarryTheServersMessage() throws Exception {
        // a GraphQL error body on HTTP 401
        assertEquals("Unauthorized: credentials not accepted", connect("AuthScheme", "Basic", "User", "ann", "Password", "wrong"));
        // a wrong path: the server's own error text
        String url = stub.getUrl().replace("/graphql", "/api");
        // Swapping the /graphql path for /api leaves the host reachable, so the failure is an HTTP
        // 404 whose body text is quoted in the message.
        String wrongPath = connect("url", url);
        assertTrue(wrongPath, wrongPath.startsWith("HTTP 404 from " + url + ": ") && wrongPath.contains("No context found"));
        // nobody listening
        int port;
        // Binding port 0 gets a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String refused = connect("url", "http://127.0.0.1:" + port + "/graphql");
        assertEquals("Could not connect to http://127.0.0.1:" + port + "/graphql: the connection was refused.", refused);
    }
}
