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

		FragmentBuilder schemaSelection = new FragmentBuilder();
		schemaSelection.addField("__schema/queryType/name");
		schemaSelection.addField("__schema/mutationType/name");
		schemaSelection.addField("__schema/subscriptionType/name");
		schemaSelection.addFragment("__schema/types/FullType");
		schemaSelection.addField("__schema/directives/name");
		schemaSelection.addField("__schema/directives/description");
		schemaSelection.addField("__schema/directives/locations");
		schemaSelection.addField("__schema/directives/args");
		schemaSelection.addFragment("__schema/directives/args/InputValue");
		if (deprecated) {
			schemaSelection.addArgument("__schema/directives/args", "includeDeprecated",
					includeDep);
		}
		FragmentBuilder fullTypeFragment = new FragmentBuilder();
		fullTypeFragment.addField("kind");
		fullTypeFragment.addField("name");
		fullTypeFragment.addField("description");
		fullTypeFragment.addField("fields");
		// The includeDeprecated argument on fields and enum values is sent at every level.
		fullTypeFragment.addArgument("fields", "includeDeprecated", includeDep);
		fullTypeFragment.addField("fields/name");
		fullTypeFragment.addField("fields/description");
		fullTypeFragment.addField("fields/args");
		fullTypeFragment.addFragment("fields/args/InputValue");
		if (deprecated) {
			fullTypeFragment.addArgument("fields/args", "includeDeprecated", includeDep);
		}
		fullTypeFragment.addField("fields/type");
		fullTypeFragment.addFragment("fields/type/TypeRef");
		fullTypeFragment.addField("fields/isDeprecated");
		fullTypeFragment.addField("fields/deprecationReason");
		fullTypeFragment.addField("inputFields");
		fullTypeFragment.addFragment("inputFields/InputValue");
		if (deprecated) {
			fullTypeFragment.addArgument("inputFields", "includeDeprecated", includeDep);
		}
		fullTypeFragment.addField("interfaces");
		fullTypeFragment.addFragment("interfaces/TypeRef");
		fullTypeFragment.addField("enumValues");
		fullTypeFragment.addArgument("enumValues", "includeDeprecated", includeDep);
		fullTypeFragment.addField("enumValues/name");
		fullTypeFragment.addField("enumValues/description");
		fullTypeFragment.addField("enumValues/isDeprecated");
		fullTypeFragment.addField("enumValues/deprecationReason");
		fullTypeFragment.addField("possibleTypes");
		fullTypeFragment.addFragment("possibleTypes/TypeRef");
		if (oneOf) {
			fullTypeFragment.addField("isOneOf");
		}
		FragmentBuilder inputValueFragment = new FragmentBuilder();
		inputValueFragment.addField("name");
		inputValueFragment.addField("description");
		inputValueFragment.addField("type");
		inputValueFragment.addFragment("type/TypeRef");
		inputValueFragment.addField("defaultValue");
		if (deprecated) {
			inputValueFragment.addField("isDeprecated");
			inputValueFragment.addField("deprecationReason");
		}
		String typeRefSelection = ("{\r\n" + "kind\r\n" + "name\r\n" + "}");
		// A depth of 3 nests ofType twice, giving three kind/name levels; depth 1 or less gives
		// one.
		for (int idx = depth; idx > 1; idx--) {
			typeRefSelection = ("{\r\n" + "kind\r\n" + "name\r\n" + "ofType " + typeRefSelection + "\r\n" + "}");
		}
		return ("query "
				+ MapUtil.defaultIfEmpty(operationName, "IntrospectionQuery") + " {\r\n"
				+ schemaSelection + "}\r\n" + "fragment FullType on __Type {\r\n" + fullTypeFragment
				+ "}\r\n" + "fragment InputValue on __InputValue {\r\n" + inputValueFragment
				+ "}\r\n" + "fragment TypeRef on __Type " + typeRefSelection + "\r\n");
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
