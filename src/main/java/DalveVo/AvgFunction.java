package DalveVo;

import java.sql.Types;

/**
 * AVG: the mean of the values that are not NULL, as a DOUBLE; NULL when there is none.
 */
class AvgFunction extends SumFunction {
    AvgFunction(boolean hasSourceTable) {
        super("AVG", Types.DOUBLE, hasSourceTable);
    }

    @Override
    Object finish(Object state) {
        Total total = (Total) state;
        // A null sum gives NULL; otherwise, e.g., a sum of 7 over a count of 2 gives 3.5.
        return total.sum == null ? null : total.sum.doubleValue() / total.count;
    }
}
