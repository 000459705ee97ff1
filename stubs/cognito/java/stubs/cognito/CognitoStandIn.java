package stubs.cognito;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the AWS Cognito user pool sign-in service, for the tests and manual runs: AWS JSON 1.1
 * (X-Amz-Target AWSCognitoIdentityProviderService.*) over a JDK HttpServer on 127.0.0.1, for one user pool held in
 * memory. It answers the two calls the driver makes: InitiateAuth (USER_PASSWORD_AUTH; USER_SRP_AUTH, answered with
 * the PASSWORD_VERIFIER challenge) and RespondToAuthChallenge (PASSWORD_VERIFIER, checked with the server side of
 * SRP-6a against the salt and verifier kept for each user: the password itself is not kept). SECRET_HASH is checked for
 * app clients that have a secret. The tokens issued are HS256-signed JWTs. Errors are {"__type", "message"} with
 * HTTP 400, as AWS sends them.
 *
 * <p>Command line: {@code CognitoStandIn <port> <poolId> [client[:secret]...] [user=password...]}.
 */
public final class CognitoStandIn
{
  private record User(String salt, BigInteger verifier)
  {
  }

  private record Challenge(String user, BigInteger a, BigInteger b, BigInteger bigB, String secretBlock)
  {
  }

  private static final BigInteger N = SRP6StandardGroups.rfc5054_3072.getN();
  private static final BigInteger G = BigInteger.valueOf(2);
  private static final ObjectMapper JSON = new ObjectMapper();
  private static final SecureRandom RANDOM = new SecureRandom();

  private final String poolId;
  private final Map<String, String> clients = new ConcurrentHashMap<>();
  private final Map<String, User> users = new ConcurrentHashMap<>();
  private final Map<String, Challenge> sessions = new ConcurrentHashMap<>();
  private final List<String> idTokens = new CopyOnWriteArrayList<>();
  private final byte[] signingKey = random(32);
  private volatile Consumer<String> onIssue = token -> { };
  private HttpServer server;

  private CognitoStandIn(String poolId)
  {
    this.poolId = poolId;
  }

  /**
   * Starts a server for the pool (e.g. "us-east-1_Example") on 127.0.0.1; port 0 takes a free port.
   */
  public static CognitoStandIn start(int port, String poolId) throws IOException
  {
    CognitoStandIn stub = new CognitoStandIn(poolId);
    stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    stub.server.createContext("/", stub::handle);
    stub.server.start();
    return stub;
  }

  public String getEndpoint()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop()
  {
    server.stop(0);
  }

  /**
   * An app client; a null secret makes one without a secret.
   */
  public void addClient(String clientId, String secret)
  {
    clients.put(clientId, secret == null ? "" : secret);
  }

  /**
   * A user; only the salt and the verifier g^x are kept.
   */
  public void addUser(String user, String password)
  {
    String salt = new BigInteger(1, random(16)).toString(16);
    users.put(user, new User(salt, G.modPow(x(salt, user, password), N)));
  }

  /**
   * Hands each IdToken issued from now on to the listener (e.g. the GraphQL stand-in's addBearerToken).
   */
  public void onIssue(Consumer<String> listener)
  {
    onIssue = listener;
  }

  /**
   * The IdTokens issued so far.
   */
  public List<String> idTokens()
  {
    return new ArrayList<>(idTokens);
  }

  @SuppressWarnings("unchecked")
  private void handle(HttpExchange exchange) throws IOException
  {
    try {
      String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
      Map<String, Object> request = JSON.readValue(exchange.getRequestBody(), Map.class);
      String client = String.valueOf(request.get("ClientId"));
      Map<String, String> params = (Map<String, String>) request.getOrDefault(
          target.endsWith(".InitiateAuth") ? "AuthParameters" : "ChallengeResponses", Map.of());
      String user = params.get("USERNAME");
      Object answer;
      if (!clients.containsKey(client)) {
        answer = error("ResourceNotFoundException", "User pool client " + client + " does not exist.");
      } else if (!clients.get(client).isEmpty() && !hmac(clients.get(client).getBytes(StandardCharsets.UTF_8),
          bytes(user + client)).equals(params.get("SECRET_HASH"))) {
        answer = error("NotAuthorizedException", "Unable to verify secret hash for client " + client);
      } else if (!users.containsKey(String.valueOf(user))) {
        answer = error("UserNotFoundException", "User does not exist.");
      } else if (target.endsWith(".InitiateAuth")) {
        answer = initiateAuth(String.valueOf(request.get("AuthFlow")), user, params);
      } else if (target.endsWith(".RespondToAuthChallenge") && "PASSWORD_VERIFIER".equals(request.get("ChallengeName"))) {
        answer = passwordVerifier(sessions.remove(String.valueOf(request.get("Session"))), user, params);
      } else {
        answer = error("InvalidParameterException", "Not supported here: " + target + " " + request.get("ChallengeName"));
      }
      byte[] body = JSON.writeValueAsBytes(answer);
      exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
      if (answer instanceof Map<?, ?> map && map.containsKey("__type")) {
        exchange.getResponseHeaders().set("x-amzn-ErrorType", String.valueOf(map.get("__type")));
        exchange.sendResponseHeaders(400, body.length);
      } else {
        exchange.sendResponseHeaders(200, body.length);
      }
      exchange.getResponseBody().write(body);
    } finally {
      exchange.close();
    }
  }

  private Object initiateAuth(String flow, String user, Map<String, String> params)
  {
    User known = users.get(user);
    if ("USER_PASSWORD_AUTH".equals(flow)) {
      boolean right = G.modPow(x(known.salt(), user, String.valueOf(params.get("PASSWORD"))), N).equals(known.verifier());
      return right ? result(user) : error("NotAuthorizedException", "Incorrect username or password.");
    }
    if (!"USER_SRP_AUTH".equals(flow) || params.get("SRP_A") == null) {
      return error("InvalidParameterException", "AuthFlow USER_PASSWORD_AUTH, or USER_SRP_AUTH with SRP_A, is required.");
    }
    BigInteger a = new BigInteger(params.get("SRP_A"), 16);
    if (a.mod(N).signum() == 0) {
      return error("InvalidParameterException", "SRP_A is not valid.");
    }
    BigInteger b = new BigInteger(1, random(128)).mod(N);
    BigInteger bigB = k().multiply(known.verifier()).add(G.modPow(b, N)).mod(N);
    String secretBlock = Base64.getEncoder().encodeToString(random(64));
    String session = Base64.getEncoder().encodeToString(random(32));
    sessions.put(session, new Challenge(user, a, b, bigB, secretBlock));
    return Map.of("ChallengeName", "PASSWORD_VERIFIER", "Session", session, "ChallengeParameters", Map.of(
        "SALT", known.salt(), "SRP_B", bigB.toString(16), "SECRET_BLOCK", secretBlock, "USER_ID_FOR_SRP", user, "USERNAME", user));
  }

  /**
   * Checks the client's signature with the key from S = (A v^u)^b mod N.
   */
  private Object passwordVerifier(Challenge challenge, String user, Map<String, String> params)
  {
    if (challenge == null || !challenge.user().equals(user) || !challenge.secretBlock().equals(params.get("PASSWORD_CLAIM_SECRET_BLOCK"))) {
      return error("NotAuthorizedException", "Invalid session for the user.");
    }
    BigInteger u = hash(challenge.a().toByteArray(), challenge.bigB().toByteArray());
    BigInteger s = challenge.a().multiply(users.get(user).verifier().modPow(u, N)).modPow(challenge.b(), N);
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(u.toByteArray(), "HmacSHA256"));
      mac.init(new SecretKeySpec(mac.doFinal(s.toByteArray()), "HmacSHA256"));
      byte[] key = new byte[16];
      System.arraycopy(mac.doFinal(bytes("Caldera Derived Key\u0001")), 0, key, 0, 16);
      byte[] block = Base64.getDecoder().decode(challenge.secretBlock());
      String expected = hmac(key, bytes(poolName() + user), block, bytes(String.valueOf(params.get("TIMESTAMP"))));
      return expected.equals(params.get("PASSWORD_CLAIM_SIGNATURE")) ? result(user) : error("NotAuthorizedException", "Incorrect username or password.");
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private Map<String, Object> result(String user)
  {
    long now = System.currentTimeMillis() / 1000;
    String idToken = jwt("{\"sub\":\"" + user + "\",\"cognito:username\":\"" + user + "\",\"token_use\":\"id\",\"iss\":\""
        + getEndpoint() + poolId + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}");
    idTokens.add(idToken);
    onIssue.accept(idToken);
    return Map.of("ChallengeParameters", Map.of(), "AuthenticationResult", Map.of("IdToken", idToken,
        "AccessToken", jwt("{\"sub\":\"" + user + "\",\"token_use\":\"access\",\"exp\":" + (now + 3600) + "}"),
        "RefreshToken", Base64.getEncoder().encodeToString(random(48)), "ExpiresIn", 3600, "TokenType", "Bearer"));
  }

  private String jwt(String payload)
  {
    Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
    String signed = b64.encodeToString(bytes("{\"alg\":\"HS256\",\"typ\":\"JWT\"}")) + "." + b64.encodeToString(bytes(payload));
    return signed + "." + b64.encodeToString(Base64.getDecoder().decode(hmac(signingKey, bytes(signed))));
  }

  private static Map<String, String> error(String type, String message)
  {
    return Map.of("__type", type, "message", message);
  }

  private String poolName()
  {
    return poolId.substring(poolId.indexOf('_') + 1);
  }

  /**
   * x = H(salt | H(poolName | user | ":" | password)), the salt as its hex is padded.
   */
  private BigInteger x(String salt, String user, String password)
  {
    return hash(new BigInteger(salt, 16).toByteArray(), sha(bytes(poolName() + user + ":" + password)));
  }

  private static BigInteger k()
  {
    return hash(N.toByteArray(), G.toByteArray());
  }

  private static BigInteger hash(byte[]... parts)
  {
    return new BigInteger(1, sha(parts));
  }

  private static byte[] sha(byte[]... parts)
  {
    try {
      MessageDigest sha = MessageDigest.getInstance("SHA-256");
      for (byte[] part : parts) sha.update(part);
      return sha.digest();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hmac(byte[] key, byte[]... parts)
  {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      for (byte[] part : parts) mac.update(part);
      return Base64.getEncoder().encodeToString(mac.doFinal());
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] bytes(String text)
  {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  private static byte[] random(int n)
  {
    byte[] bytes = new byte[n];
    RANDOM.nextBytes(bytes);
    return bytes;
  }

  public static void main(String[] args) throws IOException
  {
    CognitoStandIn stub = start(Integer.parseInt(args[0]), args[1]);
    for (int i = 2; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      int colon = args[i].indexOf(':');
      if (eq > 0) stub.addUser(args[i].substring(0, eq), args[i].substring(eq + 1));
      else stub.addClient(colon > 0 ? args[i].substring(0, colon) : args[i], colon > 0 ? args[i].substring(colon + 1) : null);
    }
    System.out.println("Cognito stand-in for " + args[1] + " at " + stub.getEndpoint());
  }
}
