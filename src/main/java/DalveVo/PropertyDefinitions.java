package DalveVo;

/**
 * A forward-only cursor over the rows of a connection-property table.
 */
class PropertyDefinitions {
    static final int COLUMNS = 19;
    private final String[] table;
    private int row = -1;

    PropertyDefinitions(String[] table) {
        this.table = table;
    }

    /** Moves to the next row; false after the last one. */
    boolean next() {
        // The table is flat, COLUMNS entries to a row. 38 entries are 2 rows, and so are 40, since
        // a trailing partial row is never visited.
        if ((row + 1) * COLUMNS >= table.length) {
            return false;
        }
        row++;
        return true;
    }

    String get(int column) {
        // next() must be called first; before that, row is -1.
        return table[row * COLUMNS + column];
    }

    /** Whether the row is a visible property (column 8). */
    boolean isIncluded() {
        return "true".equalsIgnoreCase(get(8));
    }
}
