package DalveVo;

/**
 * Finds a table's column by name, ignoring case.
 */
class ColumnLookup {
    private final Binding[] columns;

    ColumnLookup(Binding[] columns) {
        this.columns = columns;
    }

    /** The column, or null when the table has none of that name. */
    Binding findBinding(String column) {
        // A null name matches nothing. With two names differing only in case, the first in the
        // array wins.
        for (Binding binding : columns) {
            if (binding.getName().equalsIgnoreCase(column)) {
                return binding;
            }
        }
        return null;
    }
}
