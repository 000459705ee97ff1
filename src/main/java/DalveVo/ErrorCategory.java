package DalveVo;

/**
 * The part of the driver an error comes from.
 */
public enum ErrorCategory {
    /**
     * DATA_SOURCE marks errors a loaded document or GraphQL response reports.
     */
    CORE, SQL, METADATA, DATA_SOURCE
}
