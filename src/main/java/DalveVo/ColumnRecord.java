package DalveVo;

import java.util.Arrays;

/**
 * A key made of field values (a pivot column's name, for one); two records with the same field
 * texts are equal, ignoring case when the record says so.
 */
class ColumnRecord {
    private final boolean ignoreCase;
    private final String name;
    private final Value[] fields;

    ColumnRecord(boolean ignoreCase, String name, int fieldCount) {
        this.ignoreCase = ignoreCase;
        this.name = name;
        this.fields = new Value[fieldCount];
    }

    /** Sets the first field. */
    void setValue(Value value) {
        // Only field 0 is set here; the rest stay null and read as null texts.
        fields[0] = value;
    }

    private String[] texts() {
        String[] texts = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // A missing field and a Value that isNull both give a null text, so they are equal.
            String text = fields[i] == null || fields[i].isNull() ? null : String.valueOf(fields[i].getValue());
            // Lower-cased only with ignoreCase: "Abc" and "ABC" then give the same text and the
            // same hash.
            texts[i] = ignoreCase && text != null ? text.toLowerCase() : text;
        }
        return texts;
    }

    @Override
    public boolean equals(Object other) {
        // The name must match exactly, case included; ignoreCase applies only to the field texts.
        return other instanceof ColumnRecord && MapUtil.equalsExact(name, ((ColumnRecord) other).name)
                && Arrays.equals(texts(), ((ColumnRecord) other).texts());
    }

    @Override
    public int hashCode() {
        // Built from the same texts as equals, so equal records hash alike; the name is left out.
        return Arrays.hashCode(texts());
    }
}
