package DalveVo;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Compares literal values as a common SQL type. Text converts to a number, a date-time or a
 * boolean when the flags allow; text compares ignoring case unless in strict mode.
 */
class TypeComparator {
    enum Result { EQUAL, LESS, GREATER, NOT_COMPARABLE }

    protected boolean convertNumbers;
    protected boolean convertDates;
    protected boolean convertStrings;
    protected boolean strictMode;

    /** @param type the type to compare as, -99 for the common type of the two */
    Result compare(ValueReader left, ValueReader right, int type) {
        // NULL on either side is never EQUAL, so NULL compared with NULL does not match.
        if (left == null || right == null || left.isNull() || right.isNull()) {
            return Result.NOT_COMPARABLE;
        }
        // An explicit type overrides the values' own types.
        int common = type == -99 ? getCommonType(left, right) : type;
        if (common == -99) {
            return Result.NOT_COMPARABLE;
        }
        int c;
        switch (ValueReader.valueTypeOf(common)) {
            case NUMBER: {
                // Text that is not a number gives null and makes the pair NOT_COMPARABLE. Compared
                // as numbers, "10" is greater than 9, unlike the text order.
                BigDecimal a = left.getNumber(null);
                BigDecimal b = right.getNumber(null);
                if (a == null || b == null) {
                    return Result.NOT_COMPARABLE;
                }
                // BigDecimal.compareTo ignores scale, so 1.0 equals 1.
                c = a.compareTo(b);
                break;
            }
            case DATETIME: {
                DateTimeValue a = left.getDateTime(null);
                DateTimeValue b = right.getDateTime(null);
                if (a == null || b == null) {
                    return Result.NOT_COMPARABLE;
                }
                c = a.compareTo(b);
                break;
            }
            case BOOLEAN:
                // A value unreadable as a boolean compares as false.
                c = Boolean.compare(left.getBoolean(false), right.getBoolean(false));
                break;
            case STRING:
                c = strictMode ? left.getString("").compareTo(right.getString(""))
                        : left.getString("").compareToIgnoreCase(right.getString(""));
                break;
            default:
                return Result.NOT_COMPARABLE;
        }
        return c == 0 ? Result.EQUAL : c < 0 ? Result.LESS : Result.GREATER;
    }

    /** The type two values compare as; -99 when they do not compare. */
    int getCommonType(ValueReader left, ValueReader right) {
        ValueType a = left.getValueType();
        ValueType b = right.getValueType();
        if (a == b) {
            // Two numbers always compare as DECIMAL, whatever their SQL types. Other equal kinds
            // take the left value's SQL type, and two NULLs do not compare.
            return a == ValueType.NUMBER ? Types.DECIMAL : a == ValueType.NULL ? -99 : left.getSqlType();
        }
        // Text converts only when the flag for the other side's kind is set. For example, '5'
        // against 5 needs convertNumbers.
        if (a == ValueType.STRING || b == ValueType.STRING) {
            ValueReader other = a == ValueType.STRING ? right : left;
            switch (other.getValueType()) {
                case NUMBER: return convertNumbers ? Types.DECIMAL : -99;
                case DATETIME: return convertDates ? other.getSqlType() : -99;
                case BOOLEAN: return convertStrings ? Types.BOOLEAN : -99;
                default: return -99;
            }
        }
        // Two different kinds, neither of them text (such as a number and a date), never compare.
        return -99;
    }

    /** Whether two comparisons on one column with values of a common type may be merged into one: not here. */
    boolean canCombine(Comparison first, Comparison second, int type, ResolveContext context) {
        // Always false, so comparisons are never merged here.
        return false;
    }
}
