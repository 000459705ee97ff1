package DalveVo;

/**
 * Connection options that the driver sets for itself; no connection property carries them.
 */
enum ConnectionOption {
    UseConnectionScopedMetadataCache
}
