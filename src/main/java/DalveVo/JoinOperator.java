package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the rows of two sources: each left row is paired with the right rows that meet the join
 * condition. A combined row holds the left columns, then the right ones; a missing side is NULL.
 */
abstract class JoinOperator extends RowIterator {
    private final JoinContext context;
    private final List<RowSource> matches = new ArrayList<>();
    /**
     * The index of the next row to return from matches, which holds the combined rows for the
     * current left row.
     */
    private int matched;

    protected JoinOperator(JoinContext context) {
        this.context = context;
    }

    JoinType getJoinType() {
        return context.getType();
    }

    /**
     * The combined row when the pair meets the join condition, else null.
     *
     * @param current the combined row of left and right when the caller made it, null to make it
     *        here
     */
    protected RowSource matchRows(RowSource left, RowSource right, RowSource current) throws Exception {
        // A caller that has already built the combined row passes it in, so it is not built twice.
        RowSource row = current != null ? current : combineRows(left, right);
        Expression condition = context.getCondition();
        // UNKNOWN drops the pair just as FALSE does.
        return condition == null || JoinCondition.test(condition, row) == TriBool.TRUE ? row : null;
    }

    /** The left columns then the right ones; a null side gives NULL values. */
    RowSource combineRows(RowSource left, RowSource right) {
        // A left width of 2 and a right width of 3 give 5 values; value 3 is right column 1.
        Value[] values = new Value[context.getLeftWidth() + context.getRightWidth()];
        for (int i = 0; i < values.length; i++) {
            RowSource side = i < context.getLeftWidth() ? left : right;
            int index = i < context.getLeftWidth() ? i : i - context.getLeftWidth();
            // A missing side fills its columns with NULL.
            values[i] = side == null ? ValueHolder2.NULL_VALUE : side.getColumn(index);
        }
        return new RowSource(values);
    }

    /** Adds the combined rows of a left row with each right row it matches. */
    public void collectMatches(RowSource row, List<RowSource> matches) throws Exception {
        for (RowSource right : context.getRightRows(this)) {
            RowSource match = matchRows(row, right, null);
            if (match != null) {
                matches.add(match);
            }
        }
    }

    @Override
    RowSource next() throws Exception {
        // A left row with no matches adds nothing, so the loop goes on to the next left row. The
        // join ends with null when the left side runs out.
        while (matched >= matches.size()) {
            RowSource left = context.getLeft().next();
            if (left == null) {
                return null;
            }
            matches.clear();
            matched = 0;
            collectMatches(left, matches);
        }
        return matches.get(matched++);
    }

    @Override
    void close() throws Exception {
        matches.clear();
        context.close();
    }
}
