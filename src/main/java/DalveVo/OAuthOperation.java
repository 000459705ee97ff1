/*
 * Gets OAuth 2.0 tokens for scripts and for connections as they open. initialize either builds the
 * authorization URL or calls getToken for the grant that grantType chooses, then writes one row of
 * fields. initiate loads kept values into the connection settings, gets or refreshes a token only
 * when none is usable, and keeps the result again. getToken posts a form through post, except that
 * a refresh goes to the caller's IOAuthTokenRefresh callback when one is set. In initiate, store
 * access runs under the store's lock, which the finally block releases even when a step throws.
 */
package DalveVo;

import cdata.jdbc.graphql.IOAuthTokenRefresh;
import cdata.jdbc.graphql.ITokenStore;
import cdata.jdbc.graphql.ITokenStoreFactory;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The OAuth 2.0 operation of the GetOAuthAccessToken, GetOAuthAuthorizationURL and
 * RefreshOAuthAccessToken scripts, and the InitiateOAuth flow run when a connection opens. Tokens
 * come from the token endpoint (a form POST), or from the caller's refresh callback; the flow keeps
 * them in the caller's token store or in the OAuthSettingsLocation file.
 */
class OAuthOperation implements MetadataSource {
    /** The OAuth values the flow keeps between connections. */
    private static final String[] KEPT = { "OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp" };
    /**
     * One HTTP client is shared by every token request that post sends.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final JsonFactory JSON = new JsonFactory();
    /**
     * The wait passed to the token store's acquireLock.
     */
    private static final int LOCK_WAIT = 30000;

    /**
     * Overriding initialize ends the default initialize/process cycle of MetadataSource; without
     * it, either call would recurse until the stack overflows.
     */
    @Override
    public void initialize(SessionContext session) throws MetadataException {
        try {
            // Any other Operation value, or none, is treated as a token request.
            if ("GetOAuthAuthorizationURL".equalsIgnoreCase(session.getProperty("Operation"))) {
                writeAuthorizationUrl(session);
            } else {
                // OAuthExpiresIn becomes the ExpiresIn field and the timestamp is dropped; any
                // other field of the token, extra answer fields included, keeps its own name.
                Map<String, String> token = getToken(session, grantType(session));
                for (Map.Entry<String, String> e : token.entrySet()) {
                    if (e.getKey().equals("OAuthExpiresIn")) {
                        session.setField("ExpiresIn", e.getValue());
                    } else if (!e.getKey().equals("OAuthTokenTimestamp")) {
                        session.setField(e.getKey(), e.getValue());
                    }
                }
            }
            // One row is written for either operation, after its fields are set.
            session.writeRow();
        } catch (Exception e) {
            throw ExceptionUtil.wrap(e);
        }
    }

    /**
     * Overridden for the same reason as initialize; getDescription now returns null through it.
     */
    @Override
    public String getCatalogName() {
        return null;
    }

    /**
     * Runs InitiateOAuth for a connection: OFF leaves the given token; REFRESH refreshes a token
     * that is missing or expired; GETANDREFRESH also gets one when it cannot be refreshed. What is
     * kept from an earlier connection is read first, and a new token is kept again.
     */
    static void initiate(ConnectionProperties2 settings) throws Exception {
        String mode = settings.get("InitiateOAuth");
        // An unset mode counts as OFF, so nothing is read, locked or written.
        if (MapUtil.isEmpty(mode) || mode.equalsIgnoreCase("OFF")) {
            return;
        }
        Object factory = settings.getAttributes().get("TokenStoreContext");
        // The client id names the stored entry, so different clients keep separate tokens; without
        // a client id the key is OAuth.
        String key = MapUtil.ifEmpty(settings.get("OAuthClientId"), "OAuth");
        // The store is used only when the attribute is an ITokenStoreFactory; otherwise the
        // settings file is used.
        ITokenStore store = factory instanceof ITokenStoreFactory ? ((ITokenStoreFactory) factory).getStore(key) : null;
        // The lock covers the read, the token request and the write for this key.
        if (store != null) {
            store.acquireLock(key, LOCK_WAIT);
        }
        try {
            Properties kept = new Properties();
            String text = store != null ? store.readToken(key) : null;
            Path file = settingsFile(settings);
            // When a store exists, the file is never read, even if the store has nothing.
            if (store == null && file != null && Files.exists(file)) {
                text = Files.readString(file);
            }
            if (!MapUtil.isEmpty(text)) {
                kept.load(new StringReader(text));
            }
            // Kept values override the properties the connection was given, so a token kept by an
            // earlier connection replaces an older one.
            for (String name : kept.stringPropertyNames()) {
                settings.set(name, kept.getProperty(name));
            }
            // A present token with no known lifetime or timestamp counts as unexpired; see
            // isExpired.
            if (!MapUtil.isEmpty(settings.get("OAuthAccessToken")) && !isExpired(settings)) {
                return;
            }
            SessionContext session = new SessionContext(settings, null);
            Map<String, String> token;
            // A refresh token or callback is tried before a new grant; in REFRESH mode without
            // either, the method returns and the connection keeps what it has.
            if (!MapUtil.isEmpty(settings.get("OAuthRefreshToken")) || settings.getAttributes().get("OAuthRefreshContext") instanceof IOAuthTokenRefresh) {
                token = getToken(session, "REFRESH");
            } else if (mode.equalsIgnoreCase("GETANDREFRESH")) {
                token = getToken(session, grantType(session));
            } else {
                return;
            }
            // For each kept name, the new token value goes into the settings and any non-empty
            // setting is kept; names read earlier that are not in KEPT stay in kept and are
            // written back.
            StringWriter out = new StringWriter();
            for (String name : KEPT) {
                if (token.containsKey(name)) {
                    settings.set(name, token.get(name));
                }
                if (!MapUtil.isEmpty(settings.get(name))) {
                    kept.setProperty(name, settings.get(name));
                }
            }
            kept.store(out, "OAuth settings");
            if (store != null) {
                store.writeToken(key, out.toString());
            } else if (file != null) {
                // The folder is created first, because writeString fails when the parent directory
                // is missing.
                Files.createDirectories(file.toAbsolutePath().getParent());
                Files.writeString(file, out.toString());
            }
        } finally {
            // The lock is released on every path, the early returns above included.
            if (store != null) {
                store.releaseLock(key);
            }
        }
    }

    /**
     * The OAuthSettingsLocation file with its %NAME% environment variables filled in; null when
     * it is empty or names a variable this system does not have (the default's %APPDATA% off
     * Windows).
     */
    private static Path settingsFile(ConnectionProperties2 settings) {
        String location = MapUtil.expandEnvironment(MapUtil.ifEmpty(settings.get("OAuthSettingsLocation"), ""), null);
        return location == null || location.isEmpty() ? null : Path.of(location);
    }

    /** Whether the token's lifetime (OAuthExpiresIn seconds from OAuthTokenTimestamp) has passed. */
    private static boolean isExpired(ConnectionProperties2 settings) {
        // The value is widened to long so that multiplying by 1000 cannot overflow int. For
        // example, expiresIn 3600 and timestamp T give expiry at T + 3,600,000 ms.
        long expiresIn = MapUtil.toInt(settings.get("OAuthExpiresIn"), 0);
        long timestamp = toLong(settings.get("OAuthTokenTimestamp"));
        // Zero for either value means unknown, and the token is then treated as still valid.
        return expiresIn > 0 && timestamp > 0 && System.currentTimeMillis() >= timestamp + expiresIn * 1000;
    }

    private static long toLong(String value) {
        try {
            // A null or non-numeric value throws a RuntimeException and reads as 0.
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** GrantType of the script or input; else the one the AuthScheme implies, else OAuthGrantType. */
    private static String grantType(SessionContext session) {
        String scheme = session.getConnection().get("AuthScheme");
        String grant = session.getProperty("GrantType");
        // An explicit GrantType wins over the AuthScheme: GrantType client with AuthScheme
        // OAuthPassword gives CLIENT.
        if (!MapUtil.isEmpty(grant)) {
            return grant.toUpperCase();
        }
        if (MapUtil.equalsIgnoreCase(scheme, "OAuthClient")) {
            return "CLIENT";
        }
        if (MapUtil.equalsIgnoreCase(scheme, "OAuthPassword")) {
            return "PASSWORD";
        }
        // The result is upper-cased to match the cases of getToken's switch, with CODE as the last
        // fallback.
        return MapUtil.ifEmpty(session.getConnection().get("OAuthGrantType"), "CODE").toUpperCase();
    }

    /** An input or script attribute, else the connection property. */
    private static String value(SessionContext session, String input, String property) {
        // Session properties come first, so a script input overrides the connection property of
        // the same name.
        String value = session.getProperty(input);
        return MapUtil.isEmpty(value) ? session.getConnection().get(property) : value;
    }

    private static String required(SessionContext session, String input, String property) throws MetadataException {
        String value = value(session, input, property);
        if (MapUtil.isEmpty(value)) {
            throw new MetadataException("OAuth", "The property " + property + " is required.");
        }
        return value;
    }

    /** Asks the token endpoint (or, for a refresh, the caller's callback) for a token. */
    private static Map<String, String> getToken(SessionContext session, String grant) throws Exception {
        ConnectionProperties2 connection = session.getConnection();
        Map<String, String> form = new LinkedHashMap<>();
        String url = connection.get("OAuthAccessTokenURL");
        // Each grant adds its own fields here; the client fields are added after the switch.
        switch (grant) {
            case "CLIENT":
                form.put("grant_type", "client_credentials");
                break;
            case "PASSWORD":
                form.put("grant_type", "password");
                form.put("username", required(session, "User", "User"));
                form.put("password", required(session, "Password", "Password"));
                break;
            case "CODE":
                form.put("grant_type", "authorization_code");
                // The verifier from the authorization redirect is required. The PKCE verifier and
                // callback URL are optional, and encode leaves them out when empty.
                form.put("code", required(session, "Verifier", "OAuthVerifier"));
                if (connection.getBoolean("OAuthIncludeCallbackURL", true)) {
                    form.put("redirect_uri", value(session, "CallbackURL", "CallbackURL"));
                }
                form.put("code_verifier", value(session, "PKCEVerifier", "PKCEVerifier"));
                break;
            case "REFRESH":
                Object callback = connection.getAttributes().get("OAuthRefreshContext");
                if (callback instanceof IOAuthTokenRefresh) {
                    // The callback path returns early: no form is posted and no endpoint URL is
                    // needed.
                    return refreshThrough((IOAuthTokenRefresh) callback, session);
                }
                form.put("grant_type", "refresh_token");
                form.put("refresh_token", required(session, "OAuthRefreshToken", "OAuthRefreshToken"));
                // The refresh URL, when set, replaces the access token URL for this request only.
                url = MapUtil.ifEmpty(connection.get("OAuthRefreshTokenURL"), url);
                break;
            default:
                throw new MetadataException("OAuth", "The grant type " + grant + " is not supported.");
        }
        form.put("client_id", connection.get("OAuthClientId"));
        form.put("client_secret", connection.get("OAuthClientSecret"));
        // Scope is sent only with the initial grants, not with a refresh.
        if (!grant.equals("REFRESH")) {
            form.put("scope", connection.get("Scope"));
        }
        // These are added last, so an OAuthParam with a standard name such as scope replaces the
        // value set above.
        addParams(session, form);
        // This is checked after the form is built, so a missing required input is reported before
        // a missing URL.
        if (MapUtil.isEmpty(url)) {
            throw new MetadataException("OAuth", "The property OAuthAccessTokenURL is required.");
        }
        Map<String, String> answer = post(url, form, connection.getInt("Timeout", 0));
        Map<String, String> token = new LinkedHashMap<>();
        token.put("OAuthAccessToken", answer.remove("access_token"));
        // When the endpoint sends no new refresh token, the one just used is kept so later
        // refreshes still work.
        token.put("OAuthRefreshToken", MapUtil.ifEmpty(answer.remove("refresh_token"), form.get("refresh_token")));
        token.put("OAuthExpiresIn", answer.remove("expires_in"));
        // The timestamp is taken when the answer arrives, and isExpired counts the lifetime from
        // it.
        token.put("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
        // Fields left in the answer after the three removals above are added under their endpoint
        // names.
        token.putAll(answer);
        return token;
    }

    /** A refresh through the caller's callback: it gets the current values and returns new ones. */
    private static Map<String, String> refreshThrough(IOAuthTokenRefresh callback, SessionContext session) throws Exception {
        Map<String, String> current = new LinkedHashMap<>();
        for (String name : new String[] { "OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp",
                "OAuthClientId", "OAuthClientSecret", "OAuthRefreshTokenURL" }) {
            // Each value comes from the session first, then from the connection.
            String value = value(session, name, name);
            if (!MapUtil.isEmpty(value)) {
                current.put(name, value);
            }
        }
        // The result is copied into a new map so the defaults below do not change the callback's
        // map.
        Map<String, String> token = new LinkedHashMap<>(callback.refreshToken(current));
        // When the callback leaves them out, the current refresh token is kept and the time is
        // stamped now.
        token.putIfAbsent("OAuthRefreshToken", current.get("OAuthRefreshToken"));
        token.putIfAbsent("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
        return token;
    }

    /** The OAuthParam:name attributes the scripts set. */
    private static void addParams(SessionContext session, Map<String, String> params) {
        for (String name : session.getProperties().findNames("OAuthParam:*")) {
            // The name is cut after its first colon: OAuthParam:prompt=consent adds
            // prompt=consent.
            params.put(name.substring(name.indexOf(':') + 1), session.getProperties().getValue(name));
        }
    }

    /** The URL the user opens to authorize the application, with a PKCE challenge for OAuthPKCE. */
    private static void writeAuthorizationUrl(SessionContext session) throws Exception {
        ConnectionProperties2 connection = session.getConnection();
        Map<String, String> params = new LinkedHashMap<>();
        // The default CODE is lower-cased to code.
        params.put("response_type", MapUtil.ifEmpty(session.getProperty("response_type"), "CODE").toLowerCase());
        params.put("client_id", connection.get("OAuthClientId"));
        params.put("redirect_uri", value(session, "CallbackURL", "CallbackURL"));
        params.put("scope", connection.get("Scope"));
        params.put("state", session.getProperty("State"));
        addParams(session, params);
        if (MapUtil.equalsIgnoreCase(connection.get("AuthScheme"), "OAuthPKCE")) {
            // The 32 random bytes encode to a 43-character verifier, and the challenge is the
            // unpadded base64url SHA-256 of its ASCII bytes, matching the S256 method.
            byte[] random = ByteSource.randomBytes(32);
            String verifier = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            params.put("code_challenge", Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
            params.put("code_challenge_method", "S256");
            // The verifier is returned so a later CODE exchange can pass it as PKCEVerifier.
            session.setField("PKCEVerifier", verifier);
        }
        String base = required(session, "OAuthAuthorizationURL", "OAuthAuthorizationURL");
        // The query is joined with & when the base URL already has one, else with ?.
        session.setField("URL", base + (base.contains("?") ? "&" : "?") + encode(params));
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries whose value MapUtil.isEmpty rejects are left out, so unset optional fields
            // such as scope or state are not sent.
            if (!MapUtil.isEmpty(e.getValue())) {
                // Keys and values are UTF-8 form-encoded, and the same text serves as POST body
                // and as URL query.
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    /** Posts the form and returns the JSON answer's fields; an error answer throws its message. */
    private static Map<String, String> post(String url, Map<String, String> form, int timeout) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(encode(form)));
        // Timeout is in seconds; zero or less leaves the request without a timeout.
        if (timeout > 0) {
            request.timeout(Duration.ofSeconds(timeout));
        }
        HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        Map<String, String> answer = new LinkedHashMap<>();
        try (JsonParser parser = JSON.createParser(response.body())) {
            // Only the scalar fields of a top-level object are read, as strings; nested objects
            // and arrays are skipped.
            if (parser.nextToken() == JsonToken.START_OBJECT) {
                while (parser.nextToken() == JsonToken.FIELD_NAME) {
                    String name = parser.currentName();
                    if (parser.nextToken().isScalarValue()) {
                        answer.put(name, parser.getValueAsString());
                    } else {
                        parser.skipChildren();
                    }
                }
            }
        } catch (Exception e) {
            // An unparsable body leaves no fields, so it fails the access_token check below and
            // its raw text becomes the message.
            answer.clear();
        }
        // Success needs all three: a status below 400, no error field, and an access_token.
        if (response.statusCode() >= 400 || answer.containsKey("error") || !answer.containsKey("access_token")) {
            // The message prefers error_description, then error, then the whole body.
            String message = MapUtil.ifEmpty(answer.get("error_description"), answer.get("error"));
            throw new MetadataException("OAuth", "The token endpoint answered " + response.statusCode() + ": "
                    + MapUtil.ifEmpty(message, response.body()));
        }
        return answer;
    }
}
