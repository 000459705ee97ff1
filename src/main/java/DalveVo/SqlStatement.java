package DalveVo;

/**
 * A parsed SQL statement; toString gives it back as SQL text.
 */
abstract class SqlStatement extends Owner {
    /** The table the statement reads (SELECT) or writes (INSERT); null when none. */
    TableRef getSourceTable() {
        // Only SELECT and INSERT have a table. Any other statement kind gives null.
        return this instanceof SelectStatement ? ((SelectStatement) this).getFrom()
                : this instanceof InsertStatement ? ((InsertStatement) this).getTable() : null;
    }

    /** The query block of a SELECT (the statement itself); null for other statements. */
    SelectStatement getQueryBlock() {
        return this instanceof SelectStatement ? (SelectStatement) this : null;
    }
}
