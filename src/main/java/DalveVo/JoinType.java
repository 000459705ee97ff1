package DalveVo;

/**
 * The kind of a join.
 */
enum JoinType {
    /**
     * getName and toString write these as "INNER JOIN" or "LEFT JOIN".
     */
    INNER, LEFT
}
