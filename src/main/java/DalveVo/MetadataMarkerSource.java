package DalveVo;

/**
 * Hands out marker objects that stand for metadata objects: one marker per object, so a cache can
 * key and lock on it.
 */
abstract class MetadataMarkerSource {
    /** The marker of an object of a type (ROOT, CATALOG, SCHEMA, TABLE, COLUMNS, ...). */
    public abstract Object resolveMetadata(String type, String catalog, String schema, String object) throws Exception;

    /** The marker of an empty result. */
    public abstract Object getEmptyResult(String type, String catalog, String schema, String object);
}
