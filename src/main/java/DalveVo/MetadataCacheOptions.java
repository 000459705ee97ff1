package DalveVo;

/**
 * Which kinds of metadata one entry serves across catalogs and schemas instead of one per name.
 */
class MetadataCacheOptions {
    /**
     * All flags start false, so every name gets its own entry until one is set.
     */
    boolean sharedSchemas;
    boolean sharedTables;
    boolean sharedProcedures;
    boolean sharedFunctions;
    boolean sharedColumns;
    boolean sharedParameters;
    boolean sharedFunctionParameters;
    boolean sharedIndexes;
}
