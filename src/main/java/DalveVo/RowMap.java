package DalveVo;

import java.util.HashMap;
import java.util.List;

/**
 * The values of a pivoted row, by the key of the column they belong to. As a value it is the
 * pivoted row of a group, which the pivot operator reads.
 */
class RowMap extends HashMap<ColumnRecord, List<Value>> implements Value {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getValue() {
        return this;
    }

    @Override
    public boolean isNull() {
        return false;
    }

    /** Takes the entries of another pivoted row in place of its own. */
    @Override
    public void assignValue(Object value) {
        clear();
        if (value instanceof RowMap) {
            putAll((RowMap) value);
        }
    }

    @Override
    public Object getRowMap() {
        return this;
    }
}
