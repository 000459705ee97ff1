package DalveVo;

/**
 * One row of values, read by column position.
 */
class RowSource {
    private final Value[] values;

    RowSource(Value[] values) {
        this.values = values;
    }

    Value getColumn(int index) {
        return values[index];
    }

    int size() {
        return values.length;
    }
}
