package DalveVo;

import java.util.TimeZone;

/**
 * How a ValueCaster writes a value: the date-time pattern and the time zone; null for the defaults.
 */
class ConversionContext {
    String dateFormat;
    TimeZone timeZone;
}
