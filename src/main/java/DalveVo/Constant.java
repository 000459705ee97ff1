package DalveVo;

/**
 * A literal (string, number, boolean, NULL) or, as its subclass ParameterRef, a parameter whose
 * value comes with the query. getReader gives the literal's value.
 */
class Constant extends SqlExpression {
    private final String name;
    private final boolean parameter;
    private final ValueReader value;
    private final int position;

    /**
     * @param name the parameter name, null for a literal
     * @param parameter whether the value is a parameter's
     * @param value the literal value
     * @param position where the constant starts in the SQL text, -1 when not parsed
     */
    Constant(String name, boolean parameter, ValueReader value, int position) {
        this.name = name;
        this.parameter = parameter;
        this.value = value;
        this.position = position;
    }

    /** A literal of a type from its text. */
    Constant(ValueType type, String text) {
        this(null, false, new ValueReader(type, text), -1);
    }

    /** The NULL literal. */
    static Constant nullValue() {
        return new Constant(null, false, new ValueReader(ValueType.NULL, null), -1);
    }

    boolean isLiteral() {
        return !parameter;
    }

    @Override
    ValueReader getReader() {
        return value;
    }

    int getPosition() {
        return position;
    }

    @Override
    public String getName() {
        return name != null ? name : value.getString("NULL");
    }

    @Override
    public String toString() {
        if (name != null) {
            return name;
        }
        String text = value.getString(null);
        return value.getValueType() == ValueType.STRING ? "'" + text.replace("'", "''") + "'" : text == null ? "NULL" : text;
    }

    /** The literal's text, or the parameter's name. */
    String getText() {
        return name != null ? name : value.getString(null);
    }
}
