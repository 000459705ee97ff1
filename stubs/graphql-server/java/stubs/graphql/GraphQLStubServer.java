package stubs.graphql;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.schema.GraphQLSchema;
import graphql.schema.visibility.BlockedFields;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GraphQL API stand-in for tests and manual runs: a real GraphQL server (graphql-java behind the JDK's HttpServer
 * on 127.0.0.1) serving the schema and data of {@link StubSchema}. POST /graphql takes {"query","variables",
 * "operationName"} and answers {"data","errors"} with HTTP 200. With credentials set, a request without a matching
 * Authorization header (Basic, or Bearer / bare token) gets HTTP 401. Every request is recorded for the tests.
 *
 * <p>Command line: {@code GraphQLStubServer <port> [user:password] [token...]}.
 */
public final class GraphQLStubServer
{
  /**
   * One request as the server saw it.
   */
  public record Recorded(String query, String operationName, Map<String, Object> variables, String authorization)
  {
  }

  private static final ObjectMapper JSON = new ObjectMapper();

  private final StubSchema data = new StubSchema();
  private final GraphQL graphQL;
  private final GraphQL olderGraphQL;
  private final List<Recorded> requests = new CopyOnWriteArrayList<>();
  private final Set<String> tokens = ConcurrentHashMap.newKeySet();
  private volatile String basicAuthorization;
  private volatile boolean rejectOneOf;
  private HttpServer server;

  private GraphQLStubServer()
  {
    GraphQLSchema schema = data.build();
    graphQL = GraphQL.newGraphQL(schema).build();
    // An older graphql-java has no __Type.isOneOf; hiding the field makes validation refuse it the same way.
    BlockedFields noOneOf = BlockedFields.newBlock().addPattern("__Type.isOneOf").build();
    olderGraphQL = GraphQL.newGraphQL(schema.transform(b -> b.codeRegistry(
        schema.getCodeRegistry().transform(c -> c.fieldVisibility(noOneOf))))).build();
  }

  /**
   * Starts a server on 127.0.0.1; port 0 takes a free port.
   */
  public static GraphQLStubServer start(int port) throws IOException
  {
    GraphQLStubServer stub = new GraphQLStubServer();
    stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    stub.server.createContext("/graphql", stub::handle);
    stub.server.start();
    return stub;
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  public String getUrl()
  {
    return "http://127.0.0.1:" + getPort() + "/graphql";
  }

  public void stop()
  {
    server.stop(0);
  }

  /**
   * Requires "Basic base64(user:password)" (or one of the bearer tokens) from now on; a null user drops the requirement.
   */
  public void setBasicCredentials(String user, String password)
  {
    basicAuthorization = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Accepts "Bearer token", or the bare token as the Cognito schemes send it; requires authorization from now on.
   */
  public void addBearerToken(String token)
  {
    tokens.add(token);
  }

  /**
   * Simulates an older server that does not know the isOneOf introspection field.
   */
  public void setRejectOneOf(boolean reject)
  {
    rejectOneOf = reject;
  }

  public List<Recorded> requests()
  {
    return new ArrayList<>(requests);
  }

  public void clearRequests()
  {
    requests.clear();
  }

  /**
   * Restores the initial data set.
   */
  public void reset()
  {
    data.reset();
  }

  private boolean authorized(String authorization)
  {
    if (basicAuthorization == null && tokens.isEmpty()) return true;
    if (authorization == null) return false;
    // The Basic header must match exactly, so a scheme written as "basic" is refused, although
    // HTTP compares scheme names without regard to case. The Bearer prefix below is matched in any
    // case.
    if (authorization.equals(basicAuthorization)) return true;
    return tokens.contains(authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? authorization.substring(7) : authorization);
  }

  @SuppressWarnings("unchecked")
  private void handle(HttpExchange exchange) throws IOException
  {
    try {
      if (!"POST".equals(exchange.getRequestMethod())) {
        send(exchange, 405, errors("Only POST is served"));
        return;
      }
      String authorization = exchange.getRequestHeaders().getFirst("Authorization");
      Map<String, Object> body;
      try {
        body = JSON.readValue(exchange.getRequestBody(), Map.class);
      } catch (IOException e) {
        send(exchange, 400, errors("Malformed request body: " + e.getMessage()));
        return;
      }
      String query = (String) body.get("query");
      String operationName = (String) body.get("operationName");
      Map<String, Object> variables = body.get("variables") instanceof Map ? (Map<String, Object>) body.get("variables") : Map.of();
      requests.add(new Recorded(query, operationName, variables, authorization));
      if (!authorized(authorization)) {
        send(exchange, 401, errors(authorization == null ? "Unauthorized: no Authorization header" : "Unauthorized: credentials not accepted"));
        return;
      }
      ExecutionInput input = ExecutionInput.newExecutionInput(query == null ? "" : query)
          .operationName(operationName).variables(variables).build();
      Map<String, Object> result;
      synchronized (data) {
        result = (rejectOneOf ? olderGraphQL : graphQL).execute(input).toSpecification();
      }
      for (Map<String, Object> error : (List<Map<String, Object>>) result.getOrDefault("errors", List.of())) {
        Map<String, Object> extensions = (Map<String, Object>) error.get("extensions");
        // graphql-java names the kind of error "classification"; clients look for "code"
        if (extensions != null && extensions.get("classification") != null) extensions.putIfAbsent("code", String.valueOf(extensions.get("classification")));
      }
      send(exchange, 200, result);
    } finally {
      exchange.close();
    }
  }

  private static Map<String, Object> errors(String message)
  {
    return Map.of("errors", List.of(Map.of("message", message)));
  }

  private static void send(HttpExchange exchange, int status, Map<String, Object> body) throws IOException
  {
    byte[] bytes = JSON.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  public static void main(String[] args) throws IOException
  {
    GraphQLStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 4000);
    for (int i = 1; i < args.length; i++) {
      int colon = args[i].indexOf(':');
      if (colon > 0) stub.setBasicCredentials(args[i].substring(0, colon), args[i].substring(colon + 1));
      else stub.addBearerToken(args[i]);
    }
    System.out.println("GraphQL stand-in listening on " + stub.getUrl());
  }
}
