package DalveVo;

/**
 * Makes the keys of pivoted values.
 */
final class ColumnFactory {
    private ColumnFactory() {
    }

    /**
     * A key record of as many fields as keyFields lists.
     *
     * @param ignoreCase whether field texts match ignoring case
     * @param name the name of the record kind ("" for a plain key)
     * @param owner what the key belongs to, null for nothing in particular
     * @param keyFields the positions (from 1) of the fields that make the key
     * @param fieldWidths how many values each key field holds
     */
    static ColumnRecord create(boolean ignoreCase, String name, Object owner, int[] keyFields, int[] fieldWidths) {
        // Only the number of key fields sizes the record; owner and fieldWidths never take part in
        // the key, so keys differ by name and field texts alone.
        return new ColumnRecord(ignoreCase, name, keyFields.length);
    }
}
