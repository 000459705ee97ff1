/*
 * Turns a date-time column value into text. Timestamp and DateTimeValue inputs are formatted with
 * the context's dateFormat, or the built-in pattern when that is empty, in the context's time
 * zone. A LocalDateTime gives its toString form and ignores both. Null stays null, and any other
 * type throws MetadataException.
 */
package DalveVo;

import java.sql.Timestamp;
import java.time.LocalDateTime;

class TimestampValueCast implements ValueCaster
{

    @Override
    public Object cast(Object input, ConversionContext context) throws Exception
    {
        if (input == null) {
            return null;
        }
        String format = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
        if (!MapUtil.isEmpty(context.dateFormat)) {
            format = context.dateFormat;
        }
        if ( input instanceof Timestamp )
        {
            return new DateTimeValue( (Timestamp)input ).format(format, context.timeZone);
        }

        if ( input instanceof DateTimeValue )
        {
            return ((DateTimeValue)input).format(format, context.timeZone);
        }
        if (input instanceof LocalDateTime) {
            return ((LocalDateTime) input).toString();
        }

        throw new MetadataException( "TimeStampValueCast" , "The column type() is not the same as the object type(" + input.getClass().getName() + ")" );
    }
}
