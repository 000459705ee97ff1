/*
 * Builds a timestamp value from seven separate parts: year, month, day, hour, minute, second and
 * milliseconds. All seven arguments are first converted to ints in order, then each is
 * range-checked, and a DateTimeValue is created only when every check passes. Any failed
 * conversion or out-of-range part throws a localized function error that names that part.
 */
package DalveVo;

import java.sql.Types;

public class DateTimeFromPartsFunction extends AbstractFunction
{  
  /**
   * The two 7s match the seven positional arguments, args[0] to args[6], that evaluate reads.
   */
  public DateTimeFromPartsFunction(){super("DATETIMEFROMPARTS", Types.TIMESTAMP, 7,7);}
  
  @Override
  public Object evaluate(CallContext ctx, Object[] args) throws Exception {
     
     // Runs before any args[i] is indexed.
     checkArguments(args);
     
     int year;
     try {
       // A failed conversion is rethrown as an error naming the part; the caught exception is not
       // attached to it.
       year = ValueConverter.toInt(args[0], 0);
     } 
     catch(Exception e) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Year is not a valid value."), new Object[0]);  
     }
     
     int month;
     try {
       month = ValueConverter.toInt(args[1], 0);
     } 
     catch(Exception e) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Month is not a valid value."), new Object[0]);
     }
     
     int day;
     try {
       day = ValueConverter.toInt(args[2], 0);
     } 
     catch(Exception e) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Day is not a valid value."), new Object[0]);
     }
     
     int hour;
     try {
       hour = ValueConverter.toInt(args[3], 0);
     } 
     catch(Exception e) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Hour is not a valid value."), new Object[0]);  
     }
     
     int minute;
     try {
       minute = ValueConverter.toInt(args[4], 0);
     } 
     catch(Exception e) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Minutes is not a valid value."), new Object[0]);  
     }
     
     int second;
     try {
       second = ValueConverter.toInt(args[5], 0);
     } 
     catch(Exception e) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Seconds is not a valid value."), new Object[0]);  
     }
     
     int fraction;
     try {
       fraction = ValueConverter.toInt(args[6], 0);
     } 
     catch(Exception e) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Milliseconds are not a valid value."), new Object[0]);  
     }
     
     // Range checks start only after all seven conversions, so a badly typed later part is
     // reported before an out-of-range earlier one: a year of -1 with a month of "abc" reports the
     // month. Year has only a lower bound of 0.
     if (year < 0) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Year is not a valid value."), new Object[0]);
     }
     
     if (month < 1 || month > 12) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Month is not a valid value."), new Object[0]);
     }
     
     if (day < 1 || day > 31) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Day is not a valid value."), new Object[0]);
     }
     
     if (hour < 0 || hour > 23) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Hour is not a valid value."), new Object[0]);
     }
     
     if (minute < 0 || minute > 59) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Minutes is not a valid value."), new Object[0]);
     }
     
     if (second < 0 || second > 59) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Seconds is not a valid value."), new Object[0]);
     }
    
     // The seventh part is limited to 0..999, the range the error text calls milliseconds.
     if (fraction < 0 || fraction > 999) {
        throw MessageCatalog.formatWithType("Function", MessageCatalog.localize("Milliseconds are not a valid value."), new Object[0]);
     }

     // Reached only when all seven parts are in range.
     return new DateTimeValue(year, month, day, hour, minute, second, fraction);
  }
}
