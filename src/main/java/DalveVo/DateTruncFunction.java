/*
 * Truncates a date-time value to the start of a named unit, from millennium down to second.
 * evaluate takes the unit name first, the value second and an optional week-start day name third.
 * The unit is lowercased and looked up in a static map, and the matching switch branch builds a
 * new DateTimeValue from the fields that are kept.
 */
package DalveVo;

import java.sql.Types;
import java.util.Hashtable;

public class DateTruncFunction extends AbstractFunction
{
  private final static Hashtable<String, DatePart> DATE_PART_MAP;
  static
  {
    // Keys are lowercase, so evaluate lowercases the unit before lookup; "dayofyear" and "weekday"
    // both map to DAY and truncate exactly as "day" does.
    DATE_PART_MAP = new Hashtable<String, DatePart>();
    DATE_PART_MAP.put("millennium", DatePart.MILLENNIUM);
    DATE_PART_MAP.put("century", DatePart.CENTURY);
    DATE_PART_MAP.put("decade", DatePart.DECADE);
    DATE_PART_MAP.put("year", DatePart.YEAR);
    DATE_PART_MAP.put("quarter", DatePart.QUARTER);
    DATE_PART_MAP.put("month", DatePart.MONTH);
    DATE_PART_MAP.put("week", DatePart.WEEK);
    DATE_PART_MAP.put("dayofyear", DatePart.DAY);
    DATE_PART_MAP.put("weekday", DatePart.DAY);
    DATE_PART_MAP.put("day", DatePart.DAY);
    DATE_PART_MAP.put("hour", DatePart.HOUR);
    DATE_PART_MAP.put("minute", DatePart.MINUTE);
    DATE_PART_MAP.put("second", DatePart.SECOND);
  }

  public DateTruncFunction()
  {
    super("DATE_TRUNC2", Types.TIMESTAMP, 2, 3);
  }

  @Override
  public Object evaluate(CallContext env, Object[] args) throws Exception
  {
    checkArguments(args);

    // truncate to a specified precision.
    if (isNull(args[0]) || (NumberConversion.asString(args[0], (String)null)).length() <= 0)
    {
      throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("The date part cannot be null."));
    } else if (isNull(args[1]))
    {
      return null;
    } else
    {
      // The week start defaults to 0 (sunday); a null or unrecognised third argument keeps that
      // default.
      int weekstart = 0;
      if (args.length > 2)
      {
        if (!isNull(args[2]))
        {
          // get the week start.
          String weekStartName = NumberConversion.asString(args[2], (String)null);
          if (MapUtil.equalsIgnoreCase(weekStartName, "sunday"))
            weekstart = 0;
          else if (MapUtil.equalsIgnoreCase(weekStartName, "monday"))
            weekstart = 1;
          else if (MapUtil.equalsIgnoreCase(weekStartName, "tuesday"))
            weekstart = 2;
          else if (MapUtil.equalsIgnoreCase(weekStartName, "wednesday"))
            weekstart = 3;
          else if (MapUtil.equalsIgnoreCase(weekStartName, "thursday"))
            weekstart = 4;
          else if (MapUtil.equalsIgnoreCase(weekStartName, "friday"))
            weekstart = 5;
          else if (MapUtil.equalsIgnoreCase(weekStartName, "saturday"))
            weekstart = 6;
        }
      }

      DateTimeValue dt = NumberConversion.toDateTime(args[1], (DateTimeValue)null);
      DatePart part = DatePart.NONE;
      String date_part = NumberConversion.asString(args[0], (String)null).toLowerCase();
      // An unknown unit leaves part as NONE, which no case matches, so control falls through to
      // the invalid date-part error.
      if (DATE_PART_MAP.containsKey(date_part))
      {
        part = DATE_PART_MAP.get(date_part.toLowerCase());
      }
      switch (part)
      {
        case MILLENNIUM:
          // truncate to millennium
          return (new DateTimeValue(1000 * (dt.getYear() / 1000), 1, 1));
        case CENTURY:
          // truncate to century
          return (new DateTimeValue(100 * (dt.getYear() / 100), 1, 1));
        case DECADE:
          // truncate to decade
          return (new DateTimeValue(10 * (dt.getYear() / 10), 1, 1));
        case YEAR:
          // truncate to year
          return (new DateTimeValue(dt.getYear(), 1, 1));
        case QUARTER:
          // truncate to begin of a quarter .
          int quarterIndex = (dt.getMonth() - 1) / 3;
          return (new DateTimeValue(dt.getYear(), quarterIndex * 3 + 1, 1));
        case MONTH:
          // truncate to begin of month.
          return (new DateTimeValue(dt.getYear(), dt.getMonth(), 1));
        case WEEK:
          int weekday = dt.getDayOfWeek();
          // Calculate difference between weekstart and weekday.
          int diff = 0;
          // diff is how many days to step back, counted in the same numbering as weekstart:
          // weekday 3 with weekstart 1 steps back 2 days, weekday 0 with weekstart 1 steps back 6,
          // and equal values give 0.
          if (weekday > weekstart)
            diff = weekday - weekstart;
          else if (weekday < weekstart)
          {
            diff = (weekday - weekstart) + 7;
          }
          // A new value is built so that addDays does not change dt.
          DateTimeValue startOfWeek = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay());
          startOfWeek.addDays(-diff); // truncate the date
          return startOfWeek;
        case DAY:
          return (new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay()));
        case HOUR:
          // The finer units keep every field down to their own and zero the rest; DAY is built
          // from year, month and day only.
          return (new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), dt.getHour(), 0, 0));
        case MINUTE:
          return (new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), dt.getHour(), dt.getMinute(), 0));
        case SECOND:
          return (new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), dt.getHour(), dt.getMinute(), dt.getSecond()));
      }
      throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Invalid date-part string."));
    }
  }
}
