package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The named values of one row, in the order they were put; read back by position.
 */
class RowFields
{
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public RowFields()
    {
    }

    public void clear()
    {
        names.clear();
        values.clear();
    }

    /** Sets the value of the name, adding the name at the end when it is new. */
    public void put(String name, String value)
    {
        int i = names.indexOf(name);
        if (i >= 0) {
            values.set(i, value);
        } else {
            names.add(name);
            values.add(value);
        }
    }

    public int size()
    {
        return names.size();
    }

    /** The name at the index, or "" outside the row. */
    public String nameAt(int index)
    {
        return index >= 0 && index < names.size() ? names.get(index) : "";
    }

    /** The value at the index, or "" outside the row. */
    public String valueAt(int index)
    {
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
