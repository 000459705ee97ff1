/*
 * Holds the data as plain maps in lists that reset fills and the fetchers read when called, so a
 * reset or mutation shows in the next query; payments carry a "__type" key for the Payment
 * resolver, and SearchResult takes any map with a "sku" key as a Product. The users connection
 * pages forward only, by first and after, which the Relay connection rules allow a server to offer
 * on its own.
 */
package stubs.graphql;

import graphql.GraphQLContext;
import graphql.execution.CoercedVariables;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.CoercingParseValueException;
import graphql.schema.CoercingSerializeException;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Part of the GraphQL API stand-in for tests and manual runs: the schema and the in-memory data set its
 * resolvers really filter, sort and page. Mutations change the data that later queries see.
 */
final class StubSchema
{
  static final String SDL = """
      \"""An ISO-8601 datetime string, such as 2024-05-01T09:30:00Z.\"""
      scalar DateTime

      enum Status { ACTIVE INACTIVE PENDING }
      enum UserSortField { id name age createdAt }
      enum SortDirection { ASC DESC }

      type Query {
        "Users as a Relay connection, filtered and sorted."
        users(first: Int, after: String, status: Status, filter: UserFilter, orderBy: UserOrder): UserConnection
        "One user by ID."
        user(id: ID!): User
        "One user by ID or by e-mail."
        userBy(key: UserKey!): User
        "Products, one page at a time (pages count from 1)."
        products(page: Int = 1, pageSize: Int = 10, category: String): ProductPage
        categories: [Category]
        payments: [Payment]
        "Users and products whose name contains the text."
        search(text: String): [SearchResult]
      }

      type Mutation {
        createUser(name: String!, email: String, age: Int, status: Status): User
        updateUser(id: ID!, name: String, email: String, age: Int, status: Status): User
        "Deletes a user and returns it."
        deleteUser(id: ID!): User
        createOrder(userId: ID!, items: [OrderItemInput!]!): Order
      }

      type User {
        id: ID!
        name: String!
        email: String
        age: Int
        score: Float
        active: Boolean
        status: Status
        createdAt: DateTime
        tags: [String]
        address: Address
        orders: [Order]
      }
      type Address { street: String city: String geo: Geo }
      type Geo { lat: Float lng: Float }
      type Order { id: ID! userId: ID! total: Float createdAt: DateTime items: [OrderItem] }
      type OrderItem { sku: String! quantity: Int! price: Float notes: [Note] }
      type Note { text: String }

      type UserConnection { edges: [UserEdge] pageInfo: PageInfo! totalCount: Int }
      type UserEdge { cursor: String! node: User }
      type PageInfo { hasNextPage: Boolean! hasPreviousPage: Boolean! startCursor: String endCursor: String }

      type Product { id: ID! sku: String! name: String! category: String price: Float inStock: Boolean }
      type ProductPage { items: [Product] totalCount: Int }
      type Category { id: ID! name: String! description: String }

      interface Payment { id: ID! amount: Float! paidAt: DateTime }
      type CardPayment implements Payment { id: ID! amount: Float! paidAt: DateTime cardLast4: String }
      type BankTransfer implements Payment { id: ID! amount: Float! paidAt: DateTime iban: String }
      union SearchResult = User | Product

      input UserFilter { status: Status minAge: Int }
      input UserOrder { field: UserSortField! direction: SortDirection = ASC }
      input UserKey @oneOf { id: ID email: String }
      input OrderItemInput { sku: String! quantity: Int! price: Float notes: [NoteInput] }
      input NoteInput { text: String! }
      """;

  private static final String[] NAMES = { "Alice", "Bob", "Carol", "Dave", "Eve", "Frank", "Grace", "Heidi", "Ivan", "Judy",
      "Mallory", "Niaj", "Olivia", "Peggy", "Rupert", "Sybil", "Trent", "Victor", "Walter", "Yolanda" };
  private static final String[] STATUSES = { "ACTIVE", "INACTIVE", "PENDING" };
  private static final String[] CITIES = { "Springfield", "Riverton", "Lakeside", "Hillview" };
  private static final String[] CATEGORIES = { "books", "games", "music", "tools" };

  private List<Map<String, Object>> users;
  private List<Map<String, Object>> products;
  private List<Map<String, Object>> categories;
  private List<Map<String, Object>> payments;
  private int nextUserId;
  private int nextOrderId;

  StubSchema()
  {
    reset();
  }

  /**
   * Restores the initial data: 20 users (with orders), 24 products, 4 categories, 6 payments.
   */
  synchronized void reset()
  {
    users = new ArrayList<>();
    products = new ArrayList<>();
    categories = new ArrayList<>();
    payments = new ArrayList<>();
    nextOrderId = 1;
    for (int i = 1; i <= 24; i++) {
      products.add(map("id", "p" + i, "sku", String.format("SKU-%03d", i), "name", CATEGORIES[i % 4] + " item " + i,
          "category", CATEGORIES[i % 4], "price", 5 + i * 2.5, "inStock", i % 5 != 0));
    }
    for (int i = 0; i < 4; i++) {
      categories.add(map("id", "c" + (i + 1), "name", CATEGORIES[i], "description", "All " + CATEGORIES[i]));
    }
    for (int i = 1; i <= NAMES.length; i++) {
      Map<String, Object> user = map("id", String.valueOf(i), "name", NAMES[i - 1], "email", NAMES[i - 1].toLowerCase(Locale.ROOT) + "@example.com",
          "age", 18 + i * 7 % 50, "score", i * 37 % 100 / 10.0, "active", i % 4 != 0, "status", STATUSES[i % 3],
          "createdAt", String.format("2024-%02d-%02dT09:%02d:00Z", 1 + i % 12, i, i * 3 % 60),
          "tags", i % 3 == 0 ? List.of("admin", "beta") : i % 3 == 1 ? List.of("beta") : List.of(),
          "address", map("street", i * 12 + " Main Street", "city", CITIES[i % 4], "geo", map("lat", 40 + i * 0.25, "lng", -73.5 - i * 0.1)),
          "orders", new ArrayList<>());
      users.add(user);
      for (int k = 0; k < i % 3; k++) {
        Map<String, Object> product = products.get((i + k) % products.size());
        addOrder(user, List.of(map("sku", product.get("sku"), "quantity", k + 1, "price", product.get("price"),
            "notes", k == 1 ? List.of(map("text", "gift wrap")) : List.of())));
      }
    }
    nextUserId = users.size() + 1;
    for (int i = 1; i <= 6; i++) {
      Map<String, Object> payment = map("id", "pay" + i, "amount", 10.0 * i + 0.5, "paidAt", String.format("2024-03-%02dT12:00:00Z", i));
      if (i % 2 == 1) {
        payment.put("__type", "CardPayment");
        payment.put("cardLast4", String.valueOf(4000 + i * 111));
      } else {
        payment.put("__type", "BankTransfer");
        payment.put("iban", "DE8937040044053201300" + i);
      }
      payments.add(payment);
    }
  }

  /**
   * Builds the executable schema over this data.
   */
  GraphQLSchema build()
  {
    RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
        .scalar(GraphQLScalarType.newScalar().name("DateTime").coercing(new DateTimeCoercing()).build())
        .type("Query", t -> t.dataFetcher("users", this::users)
            .dataFetcher("user", e -> findUser(e.getArgument("id")))
            .dataFetcher("userBy", this::userBy)
            .dataFetcher("products", this::products)
            .dataFetcher("categories", e -> categories)
            .dataFetcher("payments", e -> payments)
            .dataFetcher("search", this::search))
        .type("Mutation", t -> t.dataFetcher("createUser", this::createUser)
            .dataFetcher("updateUser", this::updateUser)
            .dataFetcher("deleteUser", this::deleteUser)
            .dataFetcher("createOrder", this::createOrder))
        .type("Payment", t -> t.typeResolver(e -> e.getSchema().getObjectType((String) ((Map<?, ?>) e.getObject()).get("__type"))))
        .type("SearchResult", t -> t.typeResolver(e -> e.getSchema().getObjectType(((Map<?, ?>) e.getObject()).containsKey("sku") ? "Product" : "User")))
        .build();
    return new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(SDL), wiring);
  }

  private Object users(DataFetchingEnvironment env)
  {
    String status = env.getArgument("status");
    Map<String, Object> filter = env.getArgumentOrDefault("filter", Map.of());
    Predicate<Map<String, Object>> keep = u -> (status == null || status.equals(u.get("status")))
        && (filter.get("status") == null || filter.get("status").equals(u.get("status")))
        && (filter.get("minAge") == null || u.get("age") != null && (Integer) u.get("age") >= (Integer) filter.get("minAge"));
    List<Map<String, Object>> rows = new ArrayList<>(users.stream().filter(keep).toList());
    Map<String, Object> orderBy = env.getArgument("orderBy");
    if (orderBy != null) {
      String field = (String) orderBy.get("field");
      Comparator<Map<String, Object>> order = Comparator.comparing(u -> sortKey(u, field), Comparator.nullsLast(Comparator.naturalOrder()));
      rows.sort("DESC".equals(orderBy.get("direction")) ? order.reversed() : order);
    }
    int start = 0;
    String after = env.getArgument("after");
    if (after != null) {
      String id = new String(Base64.getDecoder().decode(after), StandardCharsets.UTF_8).replaceFirst("^user:", "");
      start = rows.indexOf(findUser(id)) + 1;
      if (start == 0) throw new IllegalArgumentException("Unknown cursor: " + after);
    }
    Integer first = env.getArgument("first");
    if (first != null && first < 0) throw new IllegalArgumentException("first must not be negative");
    int end = first == null ? rows.size() : Math.min(rows.size(), start + first);
    List<Map<String, Object>> edges = new ArrayList<>();
    for (Map<String, Object> user : rows.subList(start, end)) {
      edges.add(map("cursor", Base64.getEncoder().encodeToString(("user:" + user.get("id")).getBytes(StandardCharsets.UTF_8)), "node", user));
    }
    Map<String, Object> pageInfo = map("hasNextPage", end < rows.size(), "hasPreviousPage", start > 0,
        "startCursor", edges.isEmpty() ? null : edges.get(0).get("cursor"), "endCursor", edges.isEmpty() ? null : edges.get(edges.size() - 1).get("cursor"));
    return map("edges", edges, "pageInfo", pageInfo, "totalCount", rows.size());
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Comparable sortKey(Map<String, Object> user, String field)
  {
    return field.equals("id") ? Integer.valueOf((String) user.get("id")) : (Comparable) user.get(field);
  }

  private Object userBy(DataFetchingEnvironment env)
  {
    Map<String, Object> key = env.getArgument("key");
    if (key.get("id") != null) return findUser((String) key.get("id"));
    return users.stream().filter(u -> key.get("email").equals(u.get("email"))).findFirst().orElse(null);
  }

  private Object products(DataFetchingEnvironment env)
  {
    int page = env.getArgument("page");
    int pageSize = env.getArgument("pageSize");
    if (page < 1 || pageSize < 1) throw new IllegalArgumentException("page and pageSize must be at least 1");
    String category = env.getArgument("category");
    List<Map<String, Object>> rows = products.stream().filter(p -> category == null || category.equals(p.get("category"))).toList();
    int start = Math.min(rows.size(), (page - 1) * pageSize);
    return map("items", rows.subList(start, Math.min(rows.size(), start + pageSize)), "totalCount", rows.size());
  }

  private Object search(DataFetchingEnvironment env)
  {
    String text = env.getArgumentOrDefault("text", "").toLowerCase(Locale.ROOT);
    List<Map<String, Object>> found = new ArrayList<>();
    for (List<Map<String, Object>> list : List.of(users, products)) {
      list.stream().filter(r -> ((String) r.get("name")).toLowerCase(Locale.ROOT).contains(text)).forEach(found::add);
    }
    return found;
  }

  private Object createUser(DataFetchingEnvironment env)
  {
    Map<String, Object> user = map("id", String.valueOf(nextUserId++), "name", env.getArgument("name"), "email", env.getArgument("email"),
        "age", env.getArgument("age"), "score", null, "active", true, "status", env.getArgumentOrDefault("status", "ACTIVE"),
        "createdAt", OffsetDateTime.now().withNano(0).toString(), "tags", List.of(), "address", null, "orders", new ArrayList<>());
    users.add(user);
    return user;
  }

  private Object updateUser(DataFetchingEnvironment env)
  {
    Map<String, Object> user = requireUser(env.getArgument("id"));
    for (String name : List.of("name", "email", "age", "status")) {
      if (env.containsArgument(name)) user.put(name, env.getArgument(name));
    }
    return user;
  }

  private Object deleteUser(DataFetchingEnvironment env)
  {
    Map<String, Object> user = requireUser(env.getArgument("id"));
    users.remove(user);
    return user;
  }

  @SuppressWarnings("unchecked")
  private Object createOrder(DataFetchingEnvironment env)
  {
    List<Map<String, Object>> items = new ArrayList<>();
    for (Map<String, Object> item : (List<Map<String, Object>>) env.getArgument("items")) {
      Map<String, Object> copy = new LinkedHashMap<>(item);
      copy.put("notes", item.get("notes") == null ? List.of() : item.get("notes"));
      items.add(copy);
    }
    return addOrder(requireUser(env.getArgument("userId")), items);
  }

  private Map<String, Object> addOrder(Map<String, Object> user, List<Map<String, Object>> items)
  {
    double total = 0;
    for (Map<String, Object> item : items) {
      total += (Integer) item.get("quantity") * (item.get("price") == null ? 0 : (Double) item.get("price"));
    }
    Map<String, Object> order = map("id", "o" + nextOrderId++, "userId", user.get("id"), "total", total,
        "createdAt", String.format("2024-06-%02dT10:00:00Z", 1 + nextOrderId % 28), "items", items);
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> orders = (List<Map<String, Object>>) user.get("orders");
    orders.add(order);
    return order;
  }

  private Map<String, Object> findUser(String id)
  {
    return users.stream().filter(u -> u.get("id").equals(id)).findFirst().orElse(null);
  }

  private Map<String, Object> requireUser(String id)
  {
    Map<String, Object> user = findUser(id);
    if (user == null) throw new IllegalArgumentException("No user with id " + id);
    return user;
  }

  private static Map<String, Object> map(Object... keysAndValues)
  {
    Map<String, Object> result = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      result.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return result;
  }

  /**
   * DateTime values are ISO-8601 strings with an offset, kept as written; anything else is refused.
   */
  private static final class DateTimeCoercing implements Coercing<String, String>
  {
    private static String check(Object value, Function<String, RuntimeException> error)
    {
      try {
        OffsetDateTime.parse(String.valueOf(value));
        return String.valueOf(value);
      } catch (DateTimeParseException e) {
        throw error.apply("Not an ISO-8601 datetime: " + value);
      }
    }

    @Override
    public String serialize(Object value, GraphQLContext context, Locale locale)
    {
      return check(value, CoercingSerializeException::new);
    }

    @Override
    public String parseValue(Object value, GraphQLContext context, Locale locale)
    {
      return check(value, CoercingParseValueException::new);
    }

    @Override
    public String parseLiteral(Value<?> value, CoercedVariables variables, GraphQLContext context, Locale locale)
    {
      if (!(value instanceof StringValue)) throw new CoercingParseLiteralException("A DateTime literal must be a string");
      return check(((StringValue) value).getValue(), CoercingParseLiteralException::new);
    }
  }
}
