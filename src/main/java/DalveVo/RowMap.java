package DalveVo;

import java.util.HashMap;
import java.util.List;

/**
 * The values of a pivoted row, by the key of the column they belong to.
 */
class RowMap extends HashMap<ColumnRecord, List<Value>> {
    private static final long serialVersionUID = 1L;
}
