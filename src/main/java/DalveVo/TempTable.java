package DalveVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A temporary table of a session (name#TEMP): the rows inserted into it, in order. Its columns
 * are the ones the inserts named; a column takes the type of its first value that is not NULL.
 */
class TempTable {
    private final String name;
    private final String catalog;
    private final String schema;
    private final List<String> columns = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    TempTable(String name, String catalog, String schema) {
        this.name = name;
        this.catalog = catalog;
        this.schema = schema;
    }

    /** Adds a row; a column not seen before is added, NULL in the earlier rows. */
    synchronized void insert(List<String> names, List<Object> values) {
        // Sized to the columns known before this insert. Earlier rows keep their shorter length,
        // and the readers pad them.
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < names.size(); i++) {
            // Names match ignoring case. A name given twice in one insert keeps the later value.
            // values must be at least as long as names.
            int index = indexOf(names.get(i));
            if (index < 0) {
                columns.add(names.get(i));
                index = columns.size() - 1;
                row = Arrays.copyOf(row, columns.size());
            }
            row[index] = values.get(i);
        }
        rows.add(row);
    }

    private int indexOf(String column) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(column)) {
                return i;
            }
        }
        return -1;
    }

    synchronized Binding[] getColumns() {
        Binding[] bindings = new Binding[columns.size()];
        for (int i = 0; i < bindings.length; i++) {
            // A column with no non-NULL value yet is VARCHAR, sized 2000.
            int type = Types.VARCHAR;
            for (Object[] row : rows) {
                // Rows inserted before this column existed are shorter than it.
                if (i < row.length && row[i] != null) {
                    type = ValueHolder2.typeOf(row[i]);
                    break;
                }
            }
            bindings[i] = new Binding(i, catalog, schema, name, columns.get(i), type, Types.OTHER,
                    type == Types.VARCHAR ? 2000 : 0, 0, 0, false, false, false, true, false, false, false, null, null, null);
        }
        return bindings;
    }

    /** The rows as they are now, as wide as the table. */
    synchronized List<Object[]> getRows() {
        List<Object[]> copy = new ArrayList<>();
        for (Object[] row : rows) {
            // Copies are padded with NULL to the current width, and a caller's changes never reach
            // the table.
            copy.add(Arrays.copyOf(row, columns.size()));
        }
        return copy;
    }
}
