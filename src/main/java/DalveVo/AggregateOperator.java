package DalveVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the rows of a source by the values of its key expressions (NULL values group together)
 * and gives one row per group, in the order the groups first appear: the key values, then the
 * value of each aggregate call over the group's rows. Rows the filter does not keep are left out.
 * Without keys there is one group, even over no rows. With a pivot, each group's rows are also
 * split by the pivot column's value; the aggregate of each part goes in a RowMap under that value,
 * and the pivot operator turns it into its columns, which follow the keys.
 */
class AggregateOperator extends RowIterator {
    /** The rows and aggregate states of one group. */
    private static final class Group {
        final Value[] keys;
        /**
         * Aggregate states by pivot part: the lower-cased pivot text, or "" without a pivot.
         */
        final Map<String, Object[]> states = new LinkedHashMap<>();
        /**
         * The first pivot value seen for each part; its column is named from it.
         */
        final Map<String, Value> pivotValues = new LinkedHashMap<>();

        Group(Value[] keys) {
            this.keys = keys;
        }
    }

    private final RowIterator source;
    private final Expression filter;
    private final List<Expression> keys;
    private final List<FunctionCallExpression> aggregates;
    private final Expression pivotColumn;
    private final OperatorNode pivot;
    private Iterator<Group> groups;

    /**
     * @param filter the condition source rows are kept by, null for all
     * @param pivotColumn the column whose values split the groups for the pivot, null for none
     * @param pivot the operator that makes the pivot's columns, null for none
     */
    AggregateOperator(RowIterator source, Expression filter, List<Expression> keys, List<FunctionCallExpression> aggregates,
            Expression pivotColumn, OperatorNode pivot) {
        this.source = source;
        this.filter = filter;
        this.keys = keys;
        this.aggregates = aggregates;
        this.pivotColumn = pivotColumn;
        this.pivot = pivot;
    }

    @Override
    RowSource next() throws Exception {
        if (groups == null) {
            // The whole source is read and grouped on the first call.
            groups = group().values().iterator();
        }
        if (!groups.hasNext()) {
            return null;
        }
        Group group = groups.next();
        List<Value> row = new ArrayList<>(Arrays.asList(group.keys));
        if (pivot == null) {
            // A group with no states is the one made for zero input rows; each aggregate then
            // finishes from its start state.
            Object[] states = group.states.isEmpty() ? start() : group.states.get("");
            for (int i = 0; i < aggregates.size(); i++) {
                row.add(aggregates.get(i).finishGroup(states[i]));
            }
            return new RowSource(row.toArray(new Value[0]));
        }
        RowMap pivoted = new RowMap();
        for (Map.Entry<String, Object[]> part : group.states.entrySet()) {
            List<Value> values = new ArrayList<>();
            // With a pivot, only the first aggregate is computed for each part.
            values.add(aggregates.get(0).finishGroup(part.getValue()[0]));
            pivoted.put(NamedColumnSource.createColumnRecord(group.pivotValues.get(part.getKey())), values);
        }
        // the pivot reads the RowMap from the last column of the group's row
        Value[] grouped = Arrays.copyOf(group.keys, group.keys.length + 1);
        grouped[group.keys.length] = pivoted;
        // The pivot's columns follow the key values.
        row.addAll(Arrays.asList(pivot.evaluate(new RowSource(grouped))));
        return new RowSource(row.toArray(new Value[0]));
    }

    private Object[] start() {
        Object[] states = new Object[aggregates.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = aggregates.get(i).startGroup();
        }
        return states;
    }

    /** Reads the source: the groups by their key text, each with its states (by pivot value). */
    private Map<List<Object>, Group> group() throws Exception {
        Map<List<Object>, Group> found = new LinkedHashMap<>();
        for (RowSource row = source.next(); row != null; row = source.next()) {
            // UNKNOWN drops the row just as FALSE does.
            if (filter != null && JoinCondition.test(filter, row) != TriBool.TRUE) {
                continue;
            }
            Value[] values = new Value[keys.size()];
            List<Object> key = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                values[i] = keys.get(i).fetchValue(row);
                // Keys compare through keyOf, so 1 and 1.0 fall into one group.
                key.add(keyOf(values[i]));
            }
            // The values of the group's first row stand for the whole group.
            Group group = found.computeIfAbsent(key, k -> new Group(values));
            String part = "";
            if (pivotColumn != null) {
                Value value = pivotColumn.fetchValue(row);
                if (value.isNull()) {
                    // A row with a NULL pivot value counts in no part, but its group has already
                    // been made.
                    continue;
                }
                // Parts ignore case, so "A" and "a" share one column.
                part = String.valueOf(value.getValue()).toLowerCase();
                group.pivotValues.putIfAbsent(part, value);
            }
            Object[] states = group.states.computeIfAbsent(part, p -> start());
            for (int i = 0; i < states.length; i++) {
                states[i] = aggregates.get(i).addRow(states[i], row);
            }
        }
        // Closed as soon as it is read; close() closes it again.
        source.close();
        // Without keys, one row still comes out over no input, as SQL aggregates require; with a
        // pivot, none does.
        if (found.isEmpty() && keys.isEmpty() && pivot == null) {
            found.put(new ArrayList<>(), new Group(new Value[0]));
        }
        return found;
    }

    /** A value as a key: numbers by magnitude, booleans and text as they are, others by their text. */
    private static Object keyOf(Value value) {
        Object v = value.isNull() ? null : value.getValue();
        if (v instanceof Number) {
            BigDecimal number = NumberConversion.toNumber(v);
            // stripTrailingZeros makes 2.50 and 2.5 the same key; numbers without a decimal form
            // are keyed by their text.
            return number == null ? v.toString() : number.stripTrailingZeros();
        }
        // Other types are keyed by toString, so equal text means the same group.
        return v == null || v instanceof String || v instanceof Boolean ? v : v.toString();
    }

    @Override
    void close() throws Exception {
        source.close();
    }
}
