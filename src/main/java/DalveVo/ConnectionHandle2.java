package DalveVo;

/**
 * A command for the SQL engine: SQL text, or a statement already parsed.
 */
public class ConnectionHandle2 {
    private final String text;
    private final SqlStatement statement;

    public ConnectionHandle2(String text) {
        this.text = text;
        this.statement = null;
    }

    ConnectionHandle2(SqlStatement statement) {
        // The text is taken now; later changes to the statement do not reach getText.
        this.text = statement.toString();
        this.statement = statement;
    }

    public String getText() {
        return text;
    }

    /** The parsed statement, null for a command given as text. */
    SqlStatement getStatement() {
        return statement;
    }
}
