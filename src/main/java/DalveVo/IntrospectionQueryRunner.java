package DalveVo;

/**
 * Builds and runs the introspection query, lowering the capability level when
 * the server rejects fields it does not know.
 */
public class IntrospectionQueryRunner {

	private final String operationName;
	private final int depth;
	private final boolean includeDeprecated;

	/**
	 * Creates a new instance of the introspection query generator
	 * 
	 * @param operationName
	 *            The name of the operation
	 * @param depth
	 *            The number of ofType levels in the TypeRef fragment
	 * @param includeDeprecated
	 *            whether to include deprecated info
	 */
	public IntrospectionQueryRunner(String operationName, int depth,
			boolean includeDeprecated) {
		this.operationName = operationName;
		this.depth = depth;
		this.includeDeprecated = includeDeprecated;
	}

	/**
	 * Performs the query using the specified connection properties
	 * 
	 * @param properties
	 *            The connection properties
	 * @return The parsed schema
	 * @throws MetadataException
	 *             If something goes wrong
	 */
	public IntrospectionParser.SchemaDef execute(
			ConnectionProperties2 properties, IntrospectionQuery query)
			throws MetadataException {

		// The last capability level that worked is kept in the connection
		// settings and used as the starting level.
		Object tmp = SettingsParser
				.get(properties.getAttributes(), "GraphQLIntrospectionCapability");
		// Level 3 asks for isOneOf and the deprecation arguments; 2 drops isOneOf; 1 also drops
		// the deprecation extras.
		int level = tmp == null ? 3
				: ((Integer) tmp).intValue();
		StringBuilder errors = null;
		while (true) {
			try {
				return executeWithCapability(properties, query, level);
			} catch (MetadataException e) {
				// Record the error
				String msg = MapUtil
						.nullToEmpty(MapUtil
								.getMessage(e));
				int msgLen = msg.length();
				if (msgLen > 0) {
					if (errors == null) {
						errors = new StringBuilder();
					}
					if (errors.length() > 0) {
						errors.append(MapUtil.NEWLINE);
					}
					errors.append(msg);
				}
				// A lower level is tried only when the error names a field that level leaves out;
				// otherwise the error is thrown.
				int nextLevel = capabilityFor(msg);
				if (nextLevel >= level) {
					// When earlier levels also failed, the combined messages are thrown; a single
					// message throws the original error.
					if ((errors != null) && errors.length() != msgLen) {
						throw ExceptionUtil.wrapWith(e,
								new IdcrlException(
										errors.toString()));
					}
					throw e;
				}
				level = nextLevel;
			}
		}
	}

	private IntrospectionParser.SchemaDef executeWithCapability(
			final ConnectionProperties2 properties,
			final IntrospectionQuery query, int level)
			throws MetadataException {
		final IntrospectionParser.SchemaDef[] result = new IntrospectionParser.SchemaDef[1];
		ConnectionScope.run(properties, () -> {
				result[0] = executeQuery(query, buildQuery(level));
				// The level is saved only after a successful query, so the next run starts there.
				SettingsParser.put(properties.getAttributes(),
						"GraphQLIntrospectionCapability", Integer.valueOf(level));
		});
		return result[0];
	}

	/**
	 * Integer.MAX_VALUE means no lower level can help.
	 */
	private int capabilityFor(String msg) {
		if (MapUtil.contains(msg, "isDeprecated", true)
				|| MapUtil.contains(msg, "includeDeprecated", true)) {
			return 1;
		}
		if (MapUtil.contains(msg, "isOneOf", true)) {
			return 2;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Builds the introspection query for the given capability level
	 * 
	 * @param caps
	 *            The metadata capability
	 * @return So referenced
	 */
	private String buildQuery(int caps) {

		boolean oneOf = caps >= 3;
		boolean deprecated = caps >= 2;
		String includeDep = this.includeDeprecated ? "true" : "false";

		FragmentBuilder qb = new FragmentBuilder();
		qb.addField("__schema/queryType/name");
		qb.addField("__schema/mutationType/name");
		qb.addField("__schema/subscriptionType/name");
		qb.addFragment("__schema/types/FullType");
		qb.addField("__schema/directives/name");
		qb.addField("__schema/directives/description");
		qb.addField("__schema/directives/locations");
		qb.addField("__schema/directives/args");
		qb.addFragment("__schema/directives/args/InputValue");
		if (deprecated) {
			qb.addArgument("__schema/directives/args", "includeDeprecated",
					includeDep);
		}
		FragmentBuilder gb = new FragmentBuilder();
		gb.addField("kind");
		gb.addField("name");
		gb.addField("description");
		gb.addField("fields");
		// The includeDeprecated argument on fields and enum values is sent at every level.
		gb.addArgument("fields", "includeDeprecated", includeDep);
		gb.addField("fields/name");
		gb.addField("fields/description");
		gb.addField("fields/args");
		gb.addFragment("fields/args/InputValue");
		if (deprecated) {
			gb.addArgument("fields/args", "includeDeprecated", includeDep);
		}
		gb.addField("fields/type");
		gb.addFragment("fields/type/TypeRef");
		gb.addField("fields/isDeprecated");
		gb.addField("fields/deprecationReason");
		gb.addField("inputFields");
		gb.addFragment("inputFields/InputValue");
		if (deprecated) {
			gb.addArgument("inputFields", "includeDeprecated", includeDep);
		}
		gb.addField("interfaces");
		gb.addFragment("interfaces/TypeRef");
		gb.addField("enumValues");
		gb.addArgument("enumValues", "includeDeprecated", includeDep);
		gb.addField("enumValues/name");
		gb.addField("enumValues/description");
		gb.addField("enumValues/isDeprecated");
		gb.addField("enumValues/deprecationReason");
		gb.addField("possibleTypes");
		gb.addFragment("possibleTypes/TypeRef");
		if (oneOf) {
			gb.addField("isOneOf");
		}
		FragmentBuilder ib = new FragmentBuilder();
		ib.addField("name");
		ib.addField("description");
		ib.addField("type");
		ib.addFragment("type/TypeRef");
		ib.addField("defaultValue");
		if (deprecated) {
			ib.addField("isDeprecated");
			ib.addField("deprecationReason");
		}
		String sb = ("{\r\n" + "kind\r\n" + "name\r\n" + "}");
		// A depth of 3 nests ofType twice, giving three kind/name levels; depth 1 or less gives
		// one.
		for (int idx = depth; idx > 1; idx--) {
			sb = ("{\r\n" + "kind\r\n" + "name\r\n" + "ofType " + sb + "\r\n" + "}");
		}
		return ("query "
				+ MapUtil.defaultIfEmpty(operationName, "IntrospectionQuery") + " {\r\n"
				+ qb + "}\r\n" + "fragment FullType on __Type {\r\n" + gb
				+ "}\r\n" + "fragment InputValue on __InputValue {\r\n" + ib
				+ "}\r\n" + "fragment TypeRef on __Type " + sb + "\r\n");
	}

	/**
	 * Sends the query and parses the response, throwing the first error the
	 * response reports.
	 * 
	 * @param query
	 *            Where the request is sent
	 * @param content
	 *            The GraphQL query text
	 * @return The parsed schema
	 */
	private IntrospectionParser.SchemaDef executeQuery(
			IntrospectionQuery query, String content) throws MetadataException {
		IntrospectionParser parser = new IntrospectionParser();
		// Only the message from the errors array is collected as a failure.
		String[] errorPath = { "/json/errors/message" };
		ErrorCollector errorParser = new ErrorCollector(errorPath,
				null, null, null, null, null, null, null);

		parser.addHandler(errorParser);
		JsonResponseReader reader = new JsonResponseReader(query, parser);

		reader.read(IntrospectionRequest.build(content, operationName));
		reader.finish();
		MetadataException mde = errorParser.getError();
		if (mde != null) {
			throw mde;
		}
		return parser.getSchema();
	}
}
