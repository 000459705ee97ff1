package DalveVo;

/**
 * The kind of a literal value.
 */
enum ValueType {
    STRING, NUMBER, BOOLEAN, DATETIME, NULL
}
