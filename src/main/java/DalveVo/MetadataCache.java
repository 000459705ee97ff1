package DalveVo;

import java.util.Hashtable;

/**
 * Hands out one marker object per metadata object type and name. Missing
 * catalog and schema names fall back to the configured defaults.
 */
class MetadataCache extends MetadataMarkerSource {

	/**
	 * Several switches decide whether an object type is shared across catalogs and schemas or kept
	 * apart per name.
	 */
	private final MetadataCacheOptions options;
	private final Hashtable<String, Object> cache;
	/**
	 * One marker for every empty result, whatever the object.
	 */
	private final Object emptyResult;
	private final Object rootMarker;
	private final String defaultCatalog;
	private final String defaultSchema;

	/**
	 * Creates a new instance of the MetadataCache and initialize it with the
	 * caching options specified
	 * 
	 * @param options
	 *            The caching options
	 * @param defaultCatalog 
	 * 						  specified default catalog value
	 * @param defaultSchema
	 * 						  specified default schema value
	 */
	public MetadataCache(MetadataCacheOptions options, String defaultCatalog,
			String defaultSchema) {
		this.options = options;
		this.rootMarker = new Object();
		this.emptyResult = new Object();
		this.defaultCatalog = defaultCatalog;
		this.defaultSchema = defaultSchema;
		this.cache = new Hashtable<String, Object>();
	}

	/**
	 * Returns the marker associated with a particular metadata object.
	 * 
	 * @param type
	 *            The type of the object
	 * @param catalog
	 *            The name of the catalog
	 * @param schema
	 *            The name of the schema
	 * @param object
	 *            The name of the object itself
	 * @return The {@link Object} to mark the uniqueness of that object
	 */
	@Override
	public Object resolveMetadata(String type, String catalog, String schema,
			String object) throws Exception {

		// ROOT skips the key cache and always gets the one root marker.
		if ("ROOT".equals(type))
			return rootMarker;
		// A dropped part is left out of the key, so every request that differs only in that part
		// gets the same marker.
		boolean brokenCatalog = false;
		boolean brokenSchema = false;
		boolean brokenObject = false;

		// Catalogs always share a single marker, whatever names are passed.
		if ("CATALOG".equals(type)) {

			brokenCatalog = true;
			brokenSchema = true;
			brokenObject = true;

		} else if ("SCHEMA".equals(type)) {

			if (this.options.sharedSchemas) {

				brokenCatalog = true;
				brokenSchema = true;
				brokenObject = true;

			} else {

				// Null names get the defaults so that an unqualified request and one naming the
				// default catalog or schema map to the same key.
				catalog = (catalog != null) ? catalog : this.defaultCatalog;

				brokenObject = true;
				brokenSchema = true;
			}

		} else if ("TABLE".equals(type)) {

			if (this.options.sharedTables) {

				brokenCatalog = true;
				brokenSchema = true;
				brokenObject = true;

			} else {

				catalog = (catalog != null) ? catalog : this.defaultCatalog;
				schema = (schema != null) ? schema : this.defaultSchema;

				// For table-like types the object name is dropped, so all such objects in one
				// schema share a marker.
				brokenObject = true;
			}

		} else if ("PROCEDURE".equals(type)) {

			if (this.options.sharedProcedures) {

				brokenCatalog = true;
				brokenSchema = true;
				brokenObject = true;

			} else {

				catalog = (catalog != null) ? catalog : this.defaultCatalog;
				schema = (schema != null) ? schema : this.defaultSchema;

				brokenObject = true;
			}

		} else if ("FUNCTION".equals(type)) {

			if (this.options.sharedFunctions) {

				brokenCatalog = true;
				brokenSchema = true;
				brokenObject = true;

			} else {

				catalog = (catalog != null) ? catalog : this.defaultCatalog;
				schema = (schema != null) ? schema : this.defaultSchema;

				brokenObject = true;
			}

		} else if ("COLUMNS".equals(type)) {

			if (this.options.sharedColumns) {

				brokenCatalog = true;
				brokenSchema = true;
				brokenObject = true;

			} else {

				// Column, parameter and index markers keep the object name, giving one marker per
				// object.
				catalog = (catalog != null) ? catalog : this.defaultCatalog;
				schema = (schema != null) ? schema : this.defaultSchema;
			}

		} else if ("PARAMETERS".equals(type)) {
			if (this.options.sharedParameters) {

				brokenCatalog = true;
				brokenSchema = true;
				brokenObject = true;

			} else {
				catalog = (catalog != null) ? catalog : this.defaultCatalog;
				schema = (schema != null) ? schema : this.defaultSchema;
			}
		} else if ("FUNC_PARAMETERS".equals(type)) {
			if (this.options.sharedFunctionParameters) {

				brokenCatalog = true;
				brokenSchema = true;
				brokenObject = true;

			} else {
				catalog = (catalog != null) ? catalog : this.defaultCatalog;
				schema = (schema != null) ? schema : this.defaultSchema;
			}
		} else if ("INDEXES".equals(type)) {
			if (this.options.sharedIndexes) {

				brokenCatalog = true;
				brokenSchema = true;
				brokenObject = true;

			} else {

				catalog = (catalog != null) ? catalog : this.defaultCatalog;
				schema = (schema != null) ? schema : this.defaultSchema;
			}

		} else {

			// Unknown types fail here rather than getting a marker.
			throw ErrorFactory.create(ErrorCategory.METADATA,
					"The Object type '{0}' is not supported!", new Object[] { type });
		}
		return cachedValueFor(buildKey(type, brokenCatalog ? null : catalog,
				brokenSchema ? null : schema, brokenObject ? null : object));
	}

	/**
	 * Returns the same shared marker for every object.
	 * 
	 * @param type
	 *            The type of the object
	 * @param catalog
	 *            The name of the catalog
	 * @param schema
	 *            The name of the schema
	 * @param object
	 *            The name of the object itself
	 * @return The shared marker
	 */
	@Override
	public Object getEmptyResult(String type, String catalog, String schema,
			String object) {
		return this.emptyResult;
	}

	/**
	 * The unsynchronized check lets cache hits avoid the lock; the second check under the lock
	 * keeps two threads from storing different markers for one key.
	 */
	private Object cachedValueFor(String key) {

		if (!this.cache.containsKey(key)) {

			synchronized (this.cache) {

				if (!this.cache.containsKey(key))
					this.cache.put(key, new Object());
			}
		}
		return this.cache.get(key);
	}

	private String buildKey(String type, String catalog, String schema,
			String object) {

		StringBuilder marker = new StringBuilder();

		if (!MapUtil.isNullOrEmpty(type))
			marker.append(type);

		// A NUL separator after every part keeps keys with shifted boundaries apart, so "AB","C"
		// and "A","BC" differ; null and empty parts both become empty.
		marker.append("\0");

		if (!MapUtil.isNullOrEmpty(catalog))
			marker.append(catalog);

		marker.append("\0");

		if (!MapUtil.isNullOrEmpty(schema))
			marker.append(schema);

		marker.append("\0");

		if (!MapUtil.isNullOrEmpty(object))
			marker.append(object);

		marker.append("\0");
		// Upper-casing makes keys case-insensitive, so "Orders" and "ORDERS" share a marker.
		return marker.toString().toUpperCase();
	}
}
