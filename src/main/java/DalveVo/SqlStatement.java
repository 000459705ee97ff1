package DalveVo;

/**
 * A parsed SQL statement; toString gives it back as SQL text.
 */
abstract class SqlStatement extends Owner {
    /** The table the statement reads (SELECT) or writes (INSERT); null when none. */
    TableRef getSourceTable() {
        return this instanceof SelectStatement ? ((SelectStatement) this).getFrom()
                : this instanceof InsertStatement ? ((InsertStatement) this).getTable() : null;
    }
}
