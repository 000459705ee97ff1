/*
 * Tests the driver's Cognito sign-in against a local endpoint. Before each test, that endpoint is
 * set up with one user and two app clients, one of them with a secret, and its address is passed
 * to the driver through the CognitoSignIn.ENDPOINT_PROPERTY system property. One test connects
 * with the SRP and basic schemes and checks that the issued ID token is kept in the connection
 * settings and sent as the GraphQL request's authorization. The other checks that a wrong password
 * or secret fails with the endpoint's message and issues no token.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;
import stubs.cognito.CognitoStandIn;

public class CognitoSignInTest {
    private CognitoStandIn cognito;

    @Before
    public void start() throws Exception {
        cognito = CognitoStandIn.start(0, "us-east-2_Pool1");
        cognito.addClient("plain", null);
        cognito.addClient("withSecret", "appSecret");
        cognito.addUser("ann", "Pa55word!");
        // Points sign-in at the local endpoint; @After clears the property again before stopping
        // it.
        System.setProperty(CognitoSignIn.ENDPOINT_PROPERTY, cognito.getEndpoint());
    }

    @After
    public void stop() {
        System.clearProperty(CognitoSignIn.ENDPOINT_PROPERTY);
        cognito.stop();
    }

    /**
     * Builds a URL for user ann with the given scheme, client and password, adding the client
     * secret only for withSecret. The port-1 GraphQL URL is replaced wherever a server must
     * answer.
     */
    private static String url(String scheme, String client, String password) {
        return "jdbc:graphql:URL=http://127.0.0.1:1/graphql;AuthScheme=" + scheme + ";User=ann;Password=" + password
                + ";AWSUserPoolId=us-east-2_Pool1;AWSCognitoRegion=OHIO;AWSUserPoolClientAppId=" + client
                + (client.equals("withSecret") ? ";AWSUserPoolClientAppSecret=appSecret" : "");
    }

    @Test
    public void bothSchemesSignInAndSendTheIdToken() throws Exception {
        GraphQLStubServer graphql = GraphQLStubServer.start(0);
        // Registers an unrelated token first, then each token the endpoint issues, at the moment
        // it is issued.
        graphql.addBearerToken("someone-else");
        cognito.onIssue(graphql::addBearerToken);
        String[][] cases = { { "AwsCognitoSrp", "withSecret" }, { "AwsCognitoSrp", "plain" }, { "AwsCognitoBasic", "withSecret" } };
        try {
            for (String[] c : cases) {
                // ConnectOnOpen=true makes opening the connection already reach the server, whose
                // last request is then checked.
                String cfg = url(c[0], c[1], "Pa55word!").replace("http://127.0.0.1:1/graphql", graphql.getUrl()) + ";ConnectOnOpen=true";
                try (Connection conn = DriverManager.getConnection(cfg)) {
                    String idToken = ((ConnectionHandle) DriverUtil.getHandle(conn)).getSettings().get("_idToken");
                    assertTrue(c[0] + " " + c[1], cognito.idTokens().contains(idToken));
                    // The server's last request carries exactly the ID token as its authorization.
                    assertEquals(idToken, graphql.requests().get(graphql.requests().size() - 1).authorization());
                }
            }
        } finally {
            graphql.stop();
        }
    }

    @Test
    public void wrongPasswordOrSecretFailsWithTheEndpointsMessage() {
        String[][] cases = { { url("AwsCognitoSrp", "plain", "wrong"), "Incorrect username or password." },
            { url("AwsCognitoBasic", "plain", "wrong"), "Incorrect username or password." },
            { url("AwsCognitoSrp", "withSecret", "Pa55word!").replace("=appSecret", "=other"), "Unable to verify secret hash for client withSecret" } };
        for (String[] c : cases) {
            try {
                DriverManager.getConnection(c[0]).close();
                fail(c[0]);
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
        // None of the failed sign-ins may leave an issued token behind.
        assertTrue(cognito.idTokens().isEmpty());
    }
}
