package DalveVo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.cognito.CognitoStandIn;

public class CognitoSignInTest {
    private CognitoStandIn cognito;

    @Before
    public void start() throws Exception {
        cognito = CognitoStandIn.start(0, "us-east-2_Pool1");
        cognito.addClient("plain", null);
        cognito.addClient("withSecret", "appSecret");
        cognito.addUser("ann", "Pa55word!");
        System.setProperty(CognitoSignIn.ENDPOINT_PROPERTY, cognito.getEndpoint());
    }

    @After
    public void stop() {
        System.clearProperty(CognitoSignIn.ENDPOINT_PROPERTY);
        cognito.stop();
    }

    private static String url(String scheme, String client, String password) {
        return "jdbc:graphql:URL=http://127.0.0.1:1/graphql;AuthScheme=" + scheme + ";User=ann;Password=" + password
                + ";AWSUserPoolId=us-east-2_Pool1;AWSCognitoRegion=OHIO;AWSUserPoolClientAppId=" + client
                + (client.equals("withSecret") ? ";AWSUserPoolClientAppSecret=appSecret" : "");
    }

    @Test
    public void bothSchemesSignInAndKeepTheIdToken() throws Exception {
        // The IdToken reaches the GraphQL stand-in once queries land; here the settings hold it.
        String[][] cases = { { "AwsCognitoSrp", "withSecret" }, { "AwsCognitoSrp", "plain" }, { "AwsCognitoBasic", "withSecret" } };
        for (String[] c : cases) {
            try (Connection conn = DriverManager.getConnection(url(c[0], c[1], "Pa55word!"))) {
                String idToken = ((ConnectionHandle) DriverUtil.getHandle(conn)).getSettings().get("_idToken");
                assertTrue(c[0] + " " + c[1], cognito.idTokens().contains(idToken));
            }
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
        assertTrue(cognito.idTokens().isEmpty());
    }
}
