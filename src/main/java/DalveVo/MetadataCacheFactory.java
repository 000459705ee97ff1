/*
 * Chooses a metadata provider from the connection properties: a connection-scoped cache, else a
 * cache keyed by SchemaCachePrefix when cachemetadata is true, else a DirectMetadataProvider.
 */
package DalveVo;

class MetadataCacheFactory
{
  /**
   * Constructor
   */
  public MetadataCacheFactory()
  {
    super();
  }

  public MetadataProvider create(ConnectionProperties2 fProps) throws Exception
  {
    MetadataProvider m;

    // This option is tested first, so it wins when both cache settings are on.
    if (fProps.getBoolean(ConnectionOption.UseConnectionScopedMetadataCache, false))
    {
      // metadata cache scoped to this connection
      m = new CachedMetadataProvider(new ConnectionMetadataStore(fProps), fProps);
    }
    else if (MapUtil.toBoolean(fProps.getProperty("cachemetadata"), false))
    {
      // metadata cache keyed by the schema cache prefix
      String schemaCachePrefix = fProps.getProperty("SchemaCachePrefix");
      m = new CachedMetadataProvider(new SchemaMetadataStore(fProps, schemaCachePrefix), fProps);
    }
    else
    {
      m = new DirectMetadataProvider(fProps);
    }
    return m;
  }
}
