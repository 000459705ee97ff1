package DalveVo;

/**
 * An input item that carries its own cache; metadata runs make that cache isolated and enabled.
 */
abstract class MetadataParser extends ConnectionInfo {
    /**
     * Each subclass supplies the cache carried by this item.
     */
    abstract ConfigurableCache getCache();
}
