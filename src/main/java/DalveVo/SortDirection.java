package DalveVo;

/**
 * The direction of an ORDER BY item.
 */
enum SortDirection {
    /**
     * name() gives "Asc" or "Desc", not the SQL keywords.
     */
    Asc, Desc
}
