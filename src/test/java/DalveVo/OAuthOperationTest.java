/*
 * Tests the driver's OAuth handling against an OAuthStandIn server started for each test with one
 * client and one user. One test also uses a GraphQLStubServer that accepts only registered bearer
 * tokens. The tests cover a client-credentials token fetched on connect and the authorization-URL,
 * PKCE, password and refresh procedures run through ScriptRunner. They also cover refreshing an
 * expired token kept in a settings file, a caller's token store and refresh callback, and the
 * endpoint's error messages. Most tests end by checking oauth.grants(), the ordered list of grant
 * types the server handled, to prove no extra token requests were made.
 */
package DalveVo;

import static org.junit.Assert.*;

import cdata.jdbc.graphql.IOAuthTokenRefresh;
import cdata.jdbc.graphql.ITokenStore;
import cdata.jdbc.graphql.ITokenStoreFactory;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.graphql.GraphQLStubServer;
import stubs.oauth.OAuthStandIn;

public class OAuthOperationTest {
    private OAuthStandIn oauth;

    @Before
    public void start() throws Exception {
        oauth = OAuthStandIn.start(0);
        oauth.addClient("app", "s3cret");
        oauth.addUser("ann", "pw");
    }

    @After
    public void stop() {
        oauth.stop();
    }

    private String url(String more) {
        return "jdbc:graphql:URL=http://127.0.0.1:1/graphql;OAuthClientId=app;OAuthAccessTokenURL=" + oauth.getTokenUrl() + ";" + more;
    }

    /**
     * Reaches the connection's internal settings through DriverUtil.getHandle, to read the token
     * the driver is holding.
     */
    private static ConnectionSettings settings(Connection c) {
        return ((ConnectionHandle) DriverUtil.getHandle(c)).getSettings();
    }

    private ConnectionInfo run(String script, String settings, String... inputs) throws Exception {
        // substring(13) drops the 13-character "jdbc:graphql:" prefix, so SettingsParser sees only
        // the name=value part.
        Hashtable<String, String> values = new Hashtable<>(SettingsParser.parse(url(settings).substring(13)));
        ConnectionInfo input = new ConnectionInfo();
        for (int i = 0; i < inputs.length; i += 2) {
            input.setValue(inputs[i], inputs[i + 1]);
        }
        List<ConnectionInfo> rows = ScriptRunner.run(script, new SessionContext(new ConnectionProperties2(values), input), "GET");
        // Each procedure must return exactly one row.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void clientCredentialsTokenIsFetchedAndSentOnConnect() throws Exception {
        GraphQLStubServer graphql = GraphQLStubServer.start(0);
        // The server first accepts one token that was never issued. onIssue then registers each
        // token the OAuth server issues, so issued tokens are accepted too.
        graphql.addBearerToken("someone-else");
        oauth.onIssue(graphql::addBearerToken);
        // The replace points the GraphQL address at the started stub server.
        String cfg = url("AuthScheme=OAuthClient;InitiateOAuth=GETANDREFRESH;OAuthClientSecret=s3cret;ConnectOnOpen=true")
                .replace("http://127.0.0.1:1/graphql", graphql.getUrl());
        try {
            try (Connection c = DriverManager.getConnection(cfg)) {
                String token = settings(c).get("OAuthAccessToken");
                assertTrue(oauth.issued(token));
                // The first recorded request carries the issued token as a Bearer header, which
                // shows that ConnectOnOpen sent it.
                assertEquals("Bearer " + token, graphql.requests().get(0).authorization());
            }
            // OFF stops the driver from fetching a token, so the unknown token is sent as given.
            // The server rejects it, which is the SQLException the catch checks.
            DriverManager.getConnection(cfg.replace("GETANDREFRESH", "OFF") + ";OAuthAccessToken=unknown");
            fail();
        } catch (SQLException e) {
            assertEquals("Bearer unknown", graphql.requests().get(graphql.requests().size() - 1).authorization());
            assertTrue(e.getMessage(), e.getMessage().contains("credentials not accepted"));
        } finally {
            graphql.stop();
        }
        // Only one grant was made: the second connection did not request a token.
        assertEquals(List.of("client_credentials"), oauth.grants());
    }

    @Test
    public void proceduresGiveTheUrlAndTokens() throws Exception {
        String cfg = "AuthScheme=OAuthPKCE;OAuthClientSecret=s3cret;CallbackURL=http://127.0.0.1/cb;OAuthAuthorizationURL=" + oauth.getAuthorizationUrl();
        ConnectionInfo url = run("GETOAUTHAUTHORIZATIONURL.RSB", cfg, "Scope", "read write", "State", "xyz");
        String link = url.getValue("URL");
        // Checks the parameter order and encoding: redirect_uri is percent-encoded and the space
        // in the scope becomes "+".
        assertTrue(link, link.startsWith(oauth.getAuthorizationUrl() + "?response_type=code&client_id=app&redirect_uri=http%3A%2F%2F127.0.0.1%2Fcb&"));
        assertTrue(link, link.contains("&scope=read+write&state=xyz&code_challenge=") && link.endsWith("&code_challenge_method=S256"));
        // HttpClient does not follow redirects by default, so the authorization server's redirect
        // response is read directly for its Location header.
        HttpResponse<Void> redirect = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(), HttpResponse.BodyHandlers.discarding());
        String location = redirect.headers().firstValue("Location").get();
        assertTrue(location, location.endsWith("&state=xyz"));
        // The code is the text between "code=" and "&state".
        String code = location.substring(location.indexOf("code=") + 5, location.indexOf("&state"));

        // The code is exchanged together with the PKCE verifier that the URL procedure returned.
        ConnectionInfo token = run("GETOAUTHACCESSTOKEN.RSB", cfg, "Verifier", code, "PKCEVerifier", url.getValue("PKCEVerifier"));
        assertTrue(oauth.issued(token.getValue("OAuthAccessToken")));
        assertEquals("3600", token.getValue("ExpiresIn"));
        assertEquals("Bearer", token.getValue("token_type"));
        // Refreshing needs only the secret and the refresh token. The server hands back a new
        // refresh token each time.
        ConnectionInfo refreshed = run("REFRESHOAUTHACCESSTOKEN.RSB", "OAuthClientSecret=s3cret", "OAuthRefreshToken", token.getValue("OAuthRefreshToken"));
        assertTrue(oauth.issued(refreshed.getValue("OAuthAccessToken")));
        assertNotEquals(token.getValue("OAuthRefreshToken"), refreshed.getValue("OAuthRefreshToken"));
        // The password grant takes the user and password as procedure inputs.
        ConnectionInfo password = run("GETOAUTHACCESSTOKEN.RSB", "OAuthClientSecret=s3cret", "GrantType", "PASSWORD", "User", "ann", "Password", "pw");
        assertTrue(oauth.issued(password.getValue("OAuthAccessToken")));
        assertEquals(List.of("authorization_code", "refresh_token", "password"), oauth.grants());
    }

    @Test
    public void expiredTokenIsRefreshedAndKeptInTheSettingsFile() throws Exception {
        // The file is deleted straight after it is created, so the path is unused and the driver
        // writes it from scratch.
        Path file = Files.createTempFile("oauth", ".txt");
        Files.delete(file);
        String cfg = url("AuthScheme=OAuthPassword;InitiateOAuth=GETANDREFRESH;OAuthClientSecret=s3cret;User=ann;Password=pw;OAuthSettingsLocation=" + file);
        String first;
        try (Connection c = DriverManager.getConnection(cfg)) {
            first = settings(c).get("OAuthAccessToken");
        }
        Properties kept = new Properties();
        kept.load(new StringReader(Files.readString(file)));
        assertEquals(first, kept.getProperty("OAuthAccessToken"));
        // A second connection reuses the stored token instead of requesting another.
        try (Connection c = DriverManager.getConnection(cfg)) {
            assertEquals(first, settings(c).get("OAuthAccessToken"));
        }
        // The timestamp is set 3601000 ms back, one second past the 3600-second lifetime, so the
        // REFRESH connection below finds the token expired.
        kept.setProperty("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis() - 3_601_000));
        StringWriter out = new StringWriter();
        kept.store(out, null);
        Files.writeString(file, out.toString());
        try (Connection c = DriverManager.getConnection(cfg.replace("GETANDREFRESH", "REFRESH"))) {
            String second = settings(c).get("OAuthAccessToken");
            assertTrue(oauth.issued(second) && !second.equals(first));
            assertTrue(Files.readString(file).contains(second));
        } finally {
            Files.delete(file);
        }
        // One password grant for the first connection and one refresh; the second connection added
        // nothing.
        assertEquals(List.of("password", "refresh_token"), oauth.grants());
    }

    @Test
    public void callersTokenStoreAndRefreshCallbackAreUsed() throws Exception {
        Map<String, String> tokens = new HashMap<>();
        List<String> calls = new ArrayList<>();
        // Logs every store call in order, with the key it was given.
        ITokenStore store = new ITokenStore() {
            public String readToken(String key) { calls.add("read " + key); return tokens.get(key); }
            public void writeToken(String key, String token) { calls.add("write " + key); tokens.put(key, token); }
            public void acquireLock(String key, int wait) { calls.add("lock " + key); }
            public void releaseLock(String key) { calls.add("unlock " + key); }
        };
        Properties p = new Properties();
        // The factory returns the same store whatever key it receives.
        p.put("TokenStoreContext", (ITokenStoreFactory) key -> store);
        String cfg = url("AuthScheme=OAuthClient;InitiateOAuth=GETANDREFRESH;OAuthClientSecret=s3cret");
        DriverManager.getConnection(cfg, p).close();
        // The key is the client id. The read and write happen between lock and unlock.
        assertEquals(List.of("lock app", "read app", "write app", "unlock app"), calls);
        assertTrue(tokens.get("app").contains("OAuthAccessToken="));

        // The stored token is long expired: a timestamp of 1 with a 60-second lifetime. It also
        // holds a refresh token.
        tokens.put("app", "OAuthAccessToken=old\nOAuthRefreshToken=r1\nOAuthExpiresIn=60\nOAuthTokenTimestamp=1\n");
        List<Map<String, String>> asked = new ArrayList<>();
        // The callback receives the current token values and returns the new token instead of the
        // driver calling the refresh endpoint.
        p.put("OAuthRefreshContext", (IOAuthTokenRefresh) current -> {
            asked.add(current);
            return Map.of("OAuthAccessToken", "fromCallback", "OAuthExpiresIn", "60");
        });
        try (Connection c = DriverManager.getConnection(cfg, p)) {
            assertEquals("fromCallback", settings(c).get("OAuthAccessToken"));
            assertEquals("r1", asked.get(0).get("OAuthRefreshToken"));
            assertTrue(tokens.get("app").contains("OAuthAccessToken=fromCallback"));
        }
        // Only the first connection's client_credentials grant reached the server; the refresh
        // went through the callback.
        assertEquals(List.of("client_credentials"), oauth.grants());
    }

    @Test
    public void wrongSecretOrPasswordFailsWithTheEndpointsMessage() {
        // Settings and their expected message come in pairs, so the loop steps by two.
        String[] cases = { "AuthScheme=OAuthClient;OAuthClientSecret=wrong", "Client authentication failed: the client secret is wrong.",
            "AuthScheme=OAuthPassword;OAuthClientSecret=s3cret;User=ann;Password=bad", "The user name or password is wrong." };
        for (int i = 0; i < cases.length; i += 2) {
            try {
                DriverManager.getConnection(url("InitiateOAuth=GETANDREFRESH;" + cases[i])).close();
                fail(cases[i]);
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(cases[i + 1]));
            }
        }
    }
}
