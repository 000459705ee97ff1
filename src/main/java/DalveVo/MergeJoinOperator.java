/*
 * Joins rows like its base operator, but falls back to a filter that equates the master keys with
 * equality key matches. joinMasterKeys must run first: it builds that filter and throws unless
 * every master key takes part. matchRows tries the base match before the filter. collectMatches
 * pads an unmatched left-join row with a null right side.
 */
package DalveVo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class MergeJoinOperator extends JoinOperator {
    /**
     * Null until joinMasterKeys succeeds, and reset to null on failure; while it is null,
     * matchesMasterKey reports no match.
     */
    private JoinCondition masterFilter;
    private List<ResolvableExpression> masterKeys;

    MergeJoinOperator(List<ResolvableExpression> masterKeyList, JoinContext context) {
        super(context);
        this.masterKeys = masterKeyList;
    }

    /**
     * Nests to the left: feeding c1, c2, c3 starting from null yields (c1 AND c2) AND c3.
     */
    private JoinCondition combineConditions(JoinCondition left, JoinCondition right) {
        if(left == null) {
            return right;
        } else {
            SqlJunction expression = new SqlJunction(left.getExpression(), LogicalOperator.And, right.getExpression());
            AndCondition condition = new AndCondition(expression, null, null, false);
            condition.setLeft(left);
            condition.setRight(right);
            return condition;
        }
    }

    private boolean matchesMasterKey(RowSource currentRow) throws Exception {
        if(this.masterFilter == null) {
            return false;
        } else {
            // Any result other than TRUE counts as no match.
            TriBool result = this.masterFilter.evaluate(currentRow);
            return result.equals(TriBool.TRUE);
        }
    }

    /**
     * A null keyMatches returns early, yet the finally block still sees matchedKeys as null and
     * throws.
     */
    void joinMasterKeys(KeyMatchMap keyMatches, int offset) throws Exception {
        HashSet matchedKeys = null;

        try {
            if(keyMatches == null) {
                return;
            }

            matchedKeys = new HashSet();
            JoinCondition condition = null;
            Set keys = keyMatches.keySet();
            Iterator keyIterator = keys.iterator();

            while(keyIterator.hasNext()) {
                KeyReference key = (KeyReference)keyIterator.next();
                MatchGroupList groups = keyMatches.get(key);
                ResolvableExpression keyExpression = key.getExpression().copyWithDefaults();
                // The copy leaves the shared key expression untouched; with index 2 and offset 5
                // the copy points at column 7.
                keyExpression.setColumnIndex(keyExpression.getColumnIndex() + offset);
                Iterator groupIterator = groups.iterator();
                // Only the first match group of each key is read.
                if(!groupIterator.hasNext()) {
                    continue;
                }

                MatchGroup group = (MatchGroup)groupIterator.next();
                Iterator matchIterator = group.iterator();

                while(matchIterator.hasNext()) {
                    KeyMatch match = (KeyMatch)matchIterator.next();
                    if(match.getOperator() == ComparisonOperator.EQUAL) {
                        Iterator masterIterator = this.masterKeys.iterator();

                        while(masterIterator.hasNext()) {
                            ResolvableExpression masterKey = (ResolvableExpression)masterIterator.next();
                            ResolvableExpression matchedExpression = match.getOperand().getExpression();
                            // Column names and table names must both agree, and both are compared
                            // ignoring case.
                            if(ValueUtil.equalsIgnoreCase(matchedExpression.getName(), masterKey.getName()) && ValueUtil.equalsIgnoreCase(matchedExpression.getTable().getName(), masterKey.getTable().getName())) {
                                // A set, so a master key matched repeatedly counts only once
                                // against masterKeys.size().
                                matchedKeys.add(masterKey);
                                ResolvableExpression masterCopy = matchedExpression.copyWithDefaults();
                                Comparison comparison = new Comparison(masterCopy.toExpression(), ComparisonOperator.EQUAL, keyExpression.toExpression());
                                ComparisonCondition equality = new ComparisonCondition(comparison, null, null, false);
                                equality.setLeft(masterCopy);
                                equality.setRight(keyExpression);
                                equality.setScope(keyMatches.getScope());
                                condition = this.combineConditions(condition, equality);
                            }
                        }
                    }
                }
            }

            this.masterFilter = condition;
        } finally {
            // every master key must take part in an equality condition
            if(matchedKeys == null || matchedKeys.size() != this.masterKeys.size() || this.masterFilter == null) {
                this.masterFilter = null;
                // Throwing here replaces any exception raised in the try block. Example: with
                // master keys a and b and only a matched, size 1 is compared with 2 and ends here.
                throw new Exception("Master keys cannot be joined by merge join");
            }

        }

    }

    @Override
    protected RowSource matchRows(RowSource left, RowSource right, RowSource current) throws Exception {
        RowSource row = super.matchRows(left, right, current);
        if(row != null) {
            return row;
        } else {
            row = this.combineRows(left, right);
            // On a filter match, a left join keeps only the left row and other join types keep
            // only the right row, each padded with null on the other side.
            return !this.matchesMasterKey(row)?null:(this.getJoinType() == JoinType.LEFT?this.combineRows(left, null):this.combineRows(null, right));
        }
    }

    @Override
    public void collectMatches(RowSource row, List<RowSource> matches) throws Exception {
        super.collectMatches(row, matches);
        // The list is tested as a whole, so a list that already holds rows on entry is never
        // padded.
        if(matches.size() == 0 && this.getJoinType() == JoinType.LEFT) {
            matches.add(this.combineRows(row, null));
        }

    }
}
