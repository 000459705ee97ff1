package DalveVo;

/**
 * A parsed SQL statement; toString gives it back as SQL text.
 */
abstract class SqlStatement extends Owner {
}
