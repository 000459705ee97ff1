package DalveVo;

/**
 * A message about the progress of a query, optionally with an argument.
 */
public final class ProgressMessage {
    /**
     * These are shared constants. Any other text is made with of().
     */
    static final ProgressMessage COLUMN_MASK = new ProgressMessage("Columns read from each request");
    static final ProgressMessage NO_COLUMN_MASK = new ProgressMessage("Every column of each request is read");
    static final ProgressMessage EXECUTE_QUERY = new ProgressMessage("Executing the query");
    static final ProgressMessage OPEN_FIRST_SLICE = new ProgressMessage("Opening the first request for its columns");

    private final String text;

    private ProgressMessage(String text) {
        this.text = text;
    }

    /** A message of its own text. */
    static ProgressMessage of(String text) {
        return new ProgressMessage(text);
    }

    /**
     * This gives a new message reading "text: argument"; the original is left unchanged.
     */
    ProgressMessage withArgument(String argument) {
        return new ProgressMessage(text + ": " + argument);
    }

    @Override
    public String toString() {
        return text;
    }
}
