package DalveVo;

import java.math.BigDecimal;

/**
 * SUM: the total of the values that are not NULL; NULL when there is none. Whole numbers give a
 * BIGINT, floating ones a DOUBLE, others a DECIMAL.
 */
class SumFunction extends AggregateFunction {
    /** A running total and the widest kind of number added: 0 whole, 1 decimal, 2 floating. */
    static final class Total {
        BigDecimal sum;
        long count;
        int kind;
    }

    SumFunction(boolean hasSourceTable) {
        this("SUM", -99, hasSourceTable);
    }

    protected SumFunction(String name, int dataType, boolean hasSourceTable) {
        super(name, dataType, 1, 1, hasSourceTable);
    }

    @Override
    Object start() {
        return new Total();
    }

    @Override
    Object add(Object state, Object value) throws Exception {
        if (value == null) {
            return state;
        }
        Total total = (Total) state;
        BigDecimal number = NumberConversion.toNumber(value);
        if (number == null) {
            throw MessageCatalog.formatWithType("Function", "The value {0} is not a numeric.", value);
        }
        // The kind only rises: 1 + 2 gives BIGINT 3, 1 + 2.5 gives DECIMAL 3.5, and one DOUBLE
        // makes the total DOUBLE.
        total.kind = Math.max(total.kind, value instanceof Double || value instanceof Float ? 2 : number.scale() > 0 ? 1 : 0);
        // The total is kept as a BigDecimal, so nothing is rounded until finish.
        total.sum = total.sum == null ? number : total.sum.add(number);
        total.count++;
        return total;
    }

    @Override
    Object finish(Object state) {
        Total total = (Total) state;
        if (total.sum == null) {
            // NULL when there were no rows or only NULLs.
            return null;
        }
        // longValueExact throws an ArithmeticException when a whole total does not fit in a long.
        return total.kind == 2 ? (Object) total.sum.doubleValue() : total.kind == 1 ? total.sum : (Object) total.sum.longValueExact();
    }
}
