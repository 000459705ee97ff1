/*
 * Evaluates a cast by mapping the type name to a java.sql.Types code and converting the value in
 * that code's branch. The numeric branches go through number, which turns a boolean into 1 or 0
 * and parses anything else. The integer branches then truncate toward zero and require an exact
 * fit. The date and time branches go through NumberConversion.toDateTime, and the binary branch
 * keeps a byte array but encodes other values as UTF-8. Any arithmetic or number-format failure is
 * reported as an unsupported conversion.
 */
package DalveVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * CAST(value AS type): the arguments are the value and the type name. Date-times become text
 * through TimestampValueCast; text and numbers are read as the type.
 */
class CastFunction extends AbstractFunction {
    CastFunction() {
        this(false);
    }

    /** @param serverSide whether the data source runs it */
    CastFunction(boolean serverSide) {
        super("CAST", -99, 2, 2, serverSide);
    }

    @Override
    public Object evaluate(CallContext context, Object[] args) throws Exception {
        checkArguments(args);
        Object value = args[0];
        String typeName = NumberConversion.asString(args[1], "");
        // A value that isNull accepts casts to NULL, whatever the type.
        if (isNull(value)) {
            return null;
        }
        try {
            switch (DirectMetadataProvider.toSqlType(typeName)) {
                case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                    // Truncates toward zero, so 7.9 gives 7 and -7.9 gives -7. A value outside int
                    // range throws ArithmeticException, which is reported below.
                    return number(value).setScale(0, RoundingMode.DOWN).intValueExact();
                case Types.BIGINT:
                    return number(value).setScale(0, RoundingMode.DOWN).longValueExact();
                case Types.DECIMAL:
                    return number(value);
                case Types.DOUBLE: case Types.REAL:
                    return number(value).doubleValue();
                case Types.BOOLEAN:
                    Boolean b = NumberConversion.toBoolean(value);
                    // A value NumberConversion reads as a boolean keeps that reading; otherwise
                    // any nonzero number is TRUE, so 0.0 gives FALSE and 2 gives TRUE.
                    return b != null ? b : number(value).signum() != 0;
                case Types.TIMESTAMP:
                    return NumberConversion.toDateTime(value, null);
                case Types.DATE:
                    return NumberConversion.toDateTime(value, null).toDateValue();
                case Types.TIME:
                    return Time.valueOf(NumberConversion.toDateTime(value, null).toTimestamp().toLocalDateTime().toLocalTime());
                case Types.VARBINARY: case Types.LONGVARBINARY:
                    return value instanceof byte[] ? value : NumberConversion.asString(value, "").getBytes(StandardCharsets.UTF_8);
                default:
                    // Other types give text: date-times are formatted by TimestampValueCast, and
                    // anything else by asString.
                    return value instanceof DateTimeValue || value instanceof Timestamp
                            ? new TimestampValueCast().cast(value, new ConversionContext()) : NumberConversion.asString(value, null);
            }
        } catch (ArithmeticException | NumberFormatException e) {
            throw MessageCatalog.formatWithType("Function", "It doesn't support to convert the '{0}' to '{1}'.",
                    NumberConversion.asString(value, null), typeName);
        }
    }

    /** The value as a number; a boolean is 1 or 0. */
    private static BigDecimal number(Object value) {
        BigDecimal number = value instanceof Boolean ? ((Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO) : NumberConversion.toNumber(value);
        // A value with no numeric reading raises NumberFormatException, so evaluate reports it as
        // an unsupported conversion.
        if (number == null) {
            throw new NumberFormatException(NumberConversion.asString(value, null));
        }
        return number;
    }
}
