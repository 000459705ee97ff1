/*
 * Keeps clients, users, codes and tokens in memory only: a code works once but never times out, a
 * refresh token is replaced on each use, and an access token stays issued for good whatever
 * expires_in says.
 */
package stubs.oauth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for an OAuth 2.0 authorization server, for the tests and manual runs: a JDK HttpServer on 127.0.0.1
 * holding its clients, users and issued tokens in memory.
 * <ul>
 * <li>POST /token (RFC 6749): grants client_credentials, password, refresh_token (the refresh token is rotated) and
 * authorization_code (with the redirect_uri and the PKCE S256 code_verifier checked); the client authenticates with
 * client_id/client_secret in the form or with Basic. The answer is {"access_token", "token_type", "expires_in",
 * "refresh_token"}; an error is {"error", "error_description"} with HTTP 400 or 401.</li>
 * <li>GET /authorize: approves at once (there is no login page) and redirects to redirect_uri with a code and the
 * state.</li>
 * </ul>
 * Command line: {@code OAuthStandIn <port> [client:secret...] [user=password...]}.
 */
public final class OAuthStandIn
{
  private record Grant(String client, String user, String redirectUri, String challenge)
  {
  }

  private static final ObjectMapper JSON = new ObjectMapper();
  private static final SecureRandom RANDOM = new SecureRandom();

  private final Map<String, String> clients = new ConcurrentHashMap<>();
  private final Map<String, String> users = new ConcurrentHashMap<>();
  private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
  private final Map<String, Grant> codes = new ConcurrentHashMap<>();
  private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
  private final List<String> grants = new CopyOnWriteArrayList<>();
  private volatile int expiresIn = 3600;
  private volatile Consumer<String> onIssue = token -> { };
  private HttpServer server;

  /**
   * Starts a server on 127.0.0.1; port 0 takes a free port.
   */
  public static OAuthStandIn start(int port) throws IOException
  {
    OAuthStandIn stub = new OAuthStandIn();
    stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    stub.server.createContext("/token", stub::token);
    stub.server.createContext("/authorize", stub::authorize);
    stub.server.start();
    return stub;
  }

  public String getTokenUrl()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
  }

  public String getAuthorizationUrl()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/authorize";
  }

  public void stop()
  {
    server.stop(0);
  }

  public void addClient(String clientId, String secret)
  {
    clients.put(clientId, secret);
  }

  public void addUser(String user, String password)
  {
    users.put(user, password);
  }

  /**
   * The lifetime in seconds given with each new access token.
   */
  public void setExpiresIn(int seconds)
  {
    expiresIn = seconds;
  }

  /**
   * Hands each access token issued from now on to the listener (e.g. the GraphQL stand-in's addBearerToken).
   */
  public void onIssue(Consumer<String> listener)
  {
    onIssue = listener;
  }

  /**
   * Whether the access token was issued here.
   */
  public boolean issued(String accessToken)
  {
    return accessTokens.contains(accessToken);
  }

  /**
   * The grant types asked for at /token, in order.
   */
  public List<String> grants()
  {
    return new ArrayList<>(grants);
  }

  private void token(HttpExchange exchange) throws IOException
  {
    try {
      // The request method is not checked, so any method with a form body is served, where OAuth
      // 2.0 requires POST at the token endpoint.
      Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      String basic = exchange.getRequestHeaders().getFirst("Authorization");
      // OAuth 2.0 form-encodes the client id and secret before Basic encoding; this stub takes the
      // decoded pair as it stands, without URL-decoding either half.
      if (basic != null && basic.startsWith("Basic ")) {
        String pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8);
        form.put("client_id", pair.substring(0, pair.indexOf(':')));
        form.put("client_secret", pair.substring(pair.indexOf(':') + 1));
      }
      String client = form.get("client_id");
      String grantType = String.valueOf(form.get("grant_type"));
      grants.add(grantType);
      // OAuth 2.0 wants a WWW-Authenticate header on a 401 when the client used Basic; this stub
      // sends none.
      if (!clients.containsKey(String.valueOf(client))) {
        send(exchange, 401, Map.of("error", "invalid_client", "error_description", "Unknown client: " + client + "."));
        return;
      }
      if (!clients.get(client).equals(form.get("client_secret"))) {
        send(exchange, 401, Map.of("error", "invalid_client", "error_description", "Client authentication failed: the client secret is wrong."));
        return;
      }
      Grant grant;
      switch (grantType) {
        case "client_credentials" -> grant = new Grant(client, null, null, null);
        case "password" -> {
          if (!String.valueOf(form.get("password")).equals(users.get(String.valueOf(form.get("username"))))) {
            send(exchange, 400, Map.of("error", "invalid_grant", "error_description", "The user name or password is wrong."));
            return;
          }
          grant = new Grant(client, form.get("username"), null, null);
        }
        case "refresh_token" -> {
          grant = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
          if (grant == null || !grant.client().equals(client)) {
            send(exchange, 400, Map.of("error", "invalid_grant", "error_description", "The refresh token is not valid."));
            return;
          }
        }
        case "authorization_code" -> {
          grant = codes.remove(String.valueOf(form.get("code")));
          String error = grant == null || !grant.client().equals(client) ? "The authorization code is not valid."
              : grant.redirectUri() != null && !grant.redirectUri().equals(form.get("redirect_uri")) ? "The redirect_uri does not match."
              : grant.challenge() != null && !grant.challenge().equals(challenge(form.get("code_verifier"))) ? "The PKCE code_verifier does not match."
              : null;
          if (error != null) {
            send(exchange, 400, Map.of("error", "invalid_grant", "error_description", error));
            return;
          }
        }
        default -> {
          send(exchange, 400, Map.of("error", "unsupported_grant_type", "error_description", "The grant type " + grantType + " is not supported."));
          return;
        }
      }
      // No scope is read from any request or returned in the answer.
      Map<String, Object> answer = new LinkedHashMap<>();
      String accessToken = newToken();
      accessTokens.add(accessToken);
      onIssue.accept(accessToken);
      answer.put("access_token", accessToken);
      answer.put("token_type", "Bearer");
      answer.put("expires_in", expiresIn);
      // as RFC 6749 4.4.3 advises, the client credentials grant gets no refresh token
      if (!grantType.equals("client_credentials")) {
        String refreshToken = newToken();
        refreshTokens.put(refreshToken, new Grant(client, grant.user(), null, null));
        answer.put("refresh_token", refreshToken);
      }
      send(exchange, 200, answer);
    } finally {
      exchange.close();
    }
  }

  private void authorize(HttpExchange exchange) throws IOException
  {
    try {
      Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
      String redirect = query.get("redirect_uri");
      // Every error here is answered with 400 JSON, where OAuth 2.0 sends errors back to a valid
      // redirect_uri as a redirect carrying error and state.
      if (!clients.containsKey(String.valueOf(query.get("client_id"))) || redirect == null || !"code".equals(query.get("response_type"))) {
        send(exchange, 400, Map.of("error", "invalid_request", "error_description", "client_id, redirect_uri and response_type=code are required."));
        return;
      }
      // PKCE takes a missing code_challenge_method as plain; this stub refuses any challenge not
      // marked S256.
      if (query.containsKey("code_challenge") && !"S256".equals(query.get("code_challenge_method"))) {
        send(exchange, 400, Map.of("error", "invalid_request", "error_description", "Only the S256 code challenge is supported."));
        return;
      }
      String code = newToken();
      codes.put(code, new Grant(query.get("client_id"), null, redirect, query.get("code_challenge")));
      String state = query.get("state") == null ? "" : "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Location", URI.create(redirect) + (redirect.contains("?") ? "&" : "?") + "code=" + code + state);
      exchange.sendResponseHeaders(302, -1);
    } finally {
      exchange.close();
    }
  }

  private static String challenge(String verifier)
  {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String newToken()
  {
    byte[] bytes = new byte[24];
    RANDOM.nextBytes(bytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  private static Map<String, String> parse(String text)
  {
    Map<String, String> values = new LinkedHashMap<>();
    for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
      int eq = pair.indexOf('=');
      values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
          eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return values;
  }

  private static void send(HttpExchange exchange, int status, Map<String, ?> body) throws IOException
  {
    byte[] bytes = JSON.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.getResponseHeaders().set("Cache-Control", "no-store");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  public static void main(String[] args) throws IOException
  {
    OAuthStandIn stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 4001);
    for (int i = 1; i < args.length; i++) {
      int colon = args[i].indexOf(':');
      int eq = args[i].indexOf('=');
      if (colon > 0) stub.addClient(args[i].substring(0, colon), args[i].substring(colon + 1));
      else if (eq > 0) stub.addUser(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    System.out.println("OAuth stand-in: token URL " + stub.getTokenUrl() + ", authorization URL " + stub.getAuthorizationUrl());
  }
}
