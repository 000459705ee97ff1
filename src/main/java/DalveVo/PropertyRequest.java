package DalveVo;

/**
 * One setting read or written by name: "Name" or "Name[index]" reads it, "Name=value" writes it.
 */
class PropertyRequest
{
    private final String name;
    private final int index;
    private final String value;

    /** Parses a setting such as "RowLimit=10", "DocumentFileName[2]" or "URL". */
    public PropertyRequest(String setting)
    {
        int eq = setting.indexOf('=');
        // The name is trimmed, but the value keeps its spaces for getRawValue.
        String key = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        // "Name=" is a write with an empty value, not a read.
        value = eq < 0 ? null : setting.substring(eq + 1);
        int open = key.indexOf('[');
        int close = key.indexOf(']', open + 1);
        // A bracket at the start is not an index. Text after ']' joins the name: "A[1]B" gives
        // name "AB", index 1.
        if (open > 0 && close > open) {
            // A non-numeric index makes the constructor throw NumberFormatException.
            index = Integer.parseInt(key.substring(open + 1, close).trim());
            key = key.substring(0, open).trim() + key.substring(close + 1).trim();
        } else {
            index = -1;
        }
        name = key;
    }

    public String getName()
    {
        return name;
    }

    /** Whether the setting has this name; case is ignored. */
    public boolean isNamed(String other)
    {
        return name.equalsIgnoreCase(other);
    }

    /** A read: no value was given. */
    public boolean isGet()
    {
        return value == null;
    }

    public boolean isQuery()
    {
        return isGet();
    }

    /** The value without surrounding spaces. */
    public String getValue()
    {
        return value == null ? "" : value.trim();
    }

    /** The value as given. */
    public String getRawValue()
    {
        return value == null ? "" : value;
    }

    /** True for "true" (any case) or a non-zero number. */
    public boolean getBoolean()
    {
        String v = getValue();
        // "1", "-2" and "007" count as true; "0", "00", "1.5" and "yes" count as false.
        return v.equalsIgnoreCase("true") || v.matches("-?0*[1-9][0-9]*");
    }

    public int getInt() throws MetadataException
    {
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException e) {
            // An empty or non-integer value is reported under the setting's name.
            throw ErrorFactory.formattedError("The value of the {0} input provided is invalid.", name);
        }
    }

    /** The index of "Name[index]", or -1 when none was given. */
    public int getIndex()
    {
        return index;
    }
}
