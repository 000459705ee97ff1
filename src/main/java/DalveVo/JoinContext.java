package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * What a join works with: its kind, the rows of both sides, how many columns each side has, the
 * condition a pair of rows must meet (over the combined row), and the condition a right row must
 * meet before it is paired (the ON conditions on the right table alone).
 */
class JoinContext {
    private final JoinType type;
    private final RowIterator left;
    private final RowIterator right;
    private final int leftWidth;
    private final int rightWidth;
    private final Expression condition;
    private final Expression rightFilter;
    private List<RowSource> rightRows;

    /**
     * @param condition the pair condition over the combined row, null for none
     * @param rightFilter the condition on the right row, evaluated over a combined row whose left
     *        side is NULL; null for none
     */
    JoinContext(JoinType type, RowIterator left, int leftWidth, RowIterator right, int rightWidth, Expression condition,
            Expression rightFilter) {
        this.type = type;
        this.left = left;
        this.leftWidth = leftWidth;
        this.right = right;
        this.rightWidth = rightWidth;
        this.condition = condition;
        this.rightFilter = rightFilter;
    }

    JoinType getType() {
        return type;
    }

    RowIterator getLeft() {
        return left;
    }

    int getLeftWidth() {
        return leftWidth;
    }

    int getRightWidth() {
        return rightWidth;
    }

    Expression getCondition() {
        return condition;
    }

    /** The right rows that pass the right filter, read on the first call and kept. */
    List<RowSource> getRightRows(JoinOperator join) throws Exception {
        // The right side is read once and held in memory. Every left row is then matched against
        // the same list without rereading the source.
        if (rightRows == null) {
            rightRows = new ArrayList<>();
            for (RowSource row = right.next(); row != null; row = right.next()) {
                // The filter sees a combined row whose left columns are NULL, so its column
                // indexes follow the combined layout: the right columns start at leftWidth.
                if (rightFilter == null || JoinCondition.test(rightFilter, join.combineRows(null, row)) == TriBool.TRUE) {
                    rightRows.add(row);
                }
            }
            // The right iterator is closed as soon as its rows are held.
            right.close();
        }
        return rightRows;
    }

    void close() throws Exception {
        left.close();
        right.close();
    }
}
