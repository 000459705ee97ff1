/*
 * Holds one shared table that maps message keys, which are themselves English text, to the text
 * shown to users, and exposes static helpers that all route through the single INSTANCE. The
 * constructor fills the table once. localize looks a key up only for the default category, and
 * otherwise, or when no text is found, hands the key back unchanged. The format, formatWithType
 * and newBuilder helpers pass INSTANCE as the localizer to MessageUtil or to the exception
 * builder. formatError and formatErrorWithCode chain newBuilder, set the SQL category and a code,
 * build the exception and wrap it through ExceptionUtil.
 */
package DalveVo;

import java.util.Hashtable;

/**
 * Message catalog that maps message keys to localized text.
 */
public class MessageCatalog implements MessageLocalizer
{
    /**
     * The singleton instance of this class.
     */
    public static MessageCatalog INSTANCE = new MessageCatalog();

    /**
     * Hashtable of the messages.
     */
    private Hashtable<String,String> messages = null;

    /**
     * Protected constructor.
     */
    protected MessageCatalog()
    {
       // The table is created and fully loaded here, during the static initializer that creates
       // INSTANCE, and nothing in this class writes to it afterwards, so later calls only read it.
       // Hashtable rejects null keys and values, so every key and text put here must be non-null.
       messages = new Hashtable<>();
       // Many entries map a key to identical text, so a lookup of such a key returns the same
       // English string the caller passed. Placeholders like {0} and {1} are stored verbatim, and
       // localize never substitutes arguments into them.
       messages.put("The parameter is not a valid value.", "The parameter is not a valid value.");
       messages.put("Convert String to Date fail.",  "Convert String to Date fail.");
       messages.put("{0}  For xpath = {1}.",  "{0}  For xpath = {1}.");
       messages.put("Invalid path :{0}, {1}.",  "Invalid path :{0}, {1}.");
       messages.put("Invalid expression syntax {0}.", "Invalid expression syntax {0}.");
       messages.put("The value {0} is not a numeric.", "The value {0} is not a numeric.");
       messages.put("The parameters can't be null.", "The parameters can't be null.");
       messages.put("You must set {0} to {1} parameters.", "You must set {0} - {1} parameters.");
       messages.put("It doesn't support to convert the '{0}' to '{1}'.",  "It doesn't support to convert the '{0}' to '{1}'.");

       // Japanese formats
       messages.put("You must set one parameter.", "1つのパラメータを設定する必要があります。"); 
       // This block maps English keys to Japanese text. A caller must pass the exact English key,
       // including its final period and spacing, to get the Japanese text; any other spelling
       // falls back to the key itself.
       messages.put("Two parameters are required.", "2つのパラメータを設定する必要があります。"); 
       messages.put("You must set three parameters.", "3つのパラメータを設定する必要があります。"); 
       messages.put("You must set four parameters.", "4つのパラメータを設定する必要があります。"); 
       messages.put("You must set five parameters.", "5つのパラメータを設定する必要があります。"); 
       messages.put("You must set seven parameters.", "7つのパラメータを設定する必要があります。"); 
       messages.put("Eight parameters are required.", "8つのパラメータを設定する必要があります。"); 
       messages.put("At least one parameter is required.", "少なくとも1つのパラメータを設定する必要があります。");
       messages.put("You must set at least two parameters.", "少なくとも2つのパラメータを設定する必要があります。");
       messages.put("You must set two parameters.", "最大で2つのパラメータを設定することができます。");
       messages.put("You can set at most three parameters.", "最大で3つのパラメータを設定することができます。");
       messages.put("You must provide a number to convert.", "変換する数値を設定する必要があります。");
       messages.put("You must specify a positive number for the length.", "長さの値に正数を設定する必要があります。");
       messages.put("You must provide a positive number for the decimal parameter.", "小数のパラメータの値に正数を設定する必要があります。");
       messages.put("You must specify an integer for the start position.", "開始位置の値に整数を指定する必要があります。");
       messages.put("You must specify an integer for the length.", "長さの値に整数を指定する必要があります。");
       messages.put("You must provide a positive number for the repeat count.", "繰り返して集計するために正数を設定する必要があります。");
       messages.put("The count value requires a positive number.", "集計する値に正数を設定する必要があります。");
       messages.put("You must provide a positive number for the characters to count.", "集計する文字の値に正数を設定する必要があります。");
       messages.put("Year is not a valid value.", "年の値が無効です。");
       messages.put("Month is not a valid value.", "月の値が無効です。");
       messages.put("Day is not a valid value.", "日付の値が無効です。");
       messages.put("The date part cannot be null.", "datepartの値をnullにすることはできません。");
       messages.put("Invalid date-time string.", "値は有効な日時文字列ではありません！");
       messages.put("TZoffset is not yet supported.", "TZoffsetはまだサポートされていません。");
       messages.put("No parameters are accepted.", "引数はありません。");
       messages.put("Invalid date-part string.", "datepartの文字列が無効です！");
       messages.put("The datefirst parameter must be an integer from 1 to 7.", "datefirstパラメータの値は、1\uff5e7間の整数値である必要があります。");
       messages.put("Hour is not a valid value.", "時間の値が無効です。");
       messages.put("Seconds is not a valid value.", "秒の値が無効です。");
       messages.put("Minutes is not a valid value.", "分の値が無効です。");
       messages.put("Fraction is not valid.", "小数部分の値が無効です。");
       messages.put("Precision parameter is not valid.","有効桁数の値が無効です。");
       messages.put("Milliseconds are not a valid value.","ミリ秒の値が無効です！");
       messages.put("The value for start_date is not a valid date.","start_dateは有効な日付ではありません。");
       messages.put("The value for month_to_add must be an integer.","month_to_addは整数値である必要があります。");

       // This group returns English text again even though it sits after the Japanese entries; the
       // stored value, not the position in the table, decides which language a key yields.
       messages.put("Value of hour does not fall into the valid range.","Value of hour does not fall into the valid range.");
       messages.put("Value of minute does not fall into the valid range.","Value of minute does not fall into the valid range.");
       messages.put("Value of seconds does not fall into the valid range.","Value of seconds does not fall into the valid range.");
       messages.put("Value of precision does not fall into the valid range.","Value of seconds does not fall into the valid range.");
       // Keys with placeholders must match the caller's pattern string character for character,
       // braces included, because lookup is an exact Hashtable match on the unformatted pattern.
       messages.put("The value is not a valid datetime. Provided [{0}].","値は有効な日時文字列ではありません。[{0}]が提供されています。");
       messages.put("Year is not yet supported.", "年はまだサポートされていません。");
       messages.put("Quarter is not yet supported.", "四半期はまだサポートされていません。");
       messages.put("Month is not yet supported.", "月はまだサポートされていません。");
       messages.put("Dayofyear is not yet supported.", "年間積算日はまだサポートされていません。");
       messages.put("Week is not yet supported.", "週はまだサポートされていません。");
       messages.put("Weekday is not yet supported.", "曜日はまだサポートされていません。");
       messages.put("Microsecond is not yet supported.", "マイクロ秒はまだサポートされていません。");
       messages.put("Nanosecond is not yet supported.", "ナノ秒はまだサポートされていません。");
       messages.put("Invalid date part string [{0}],","datepartの文字列が無効です。[{0}]。");
       messages.put("The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted.", "The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted.");
       messages.put("Wrong interval specified.","Wrong interval specified.");
       messages.put("Invalid dataTypes for Function NEGATE.","Invalid dataTypes for Function NEGATE.");
       messages.put("The format '{0}' in DATE_FORMAT function is not yet supported.","The format '{0}' in DATE_FORMAT function is not yet supported.");
       messages.put("The parameter is not a numeric.","The parameter is not a numeric.");
       messages.put("The URI is invalid '{0}'.","The URI is invalid '{0}'.");
       messages.put("The value '{0}' can't be cast to LONG.","The value '{0}' can't be cast to LONG.");
       messages.put("The value '{0}' can't be cast to INTEGER.","The value '{0}' can't be cast to INTEGER.");
       messages.put("The value '{0}' can't be cast to SHORT","The value '{0}' can't be cast to SHORT");
       messages.put("Wrong list of parameters in the aggregate function {0}","Wrong list of parameters in the aggregate function {0}");
       messages.put("The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.","The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TODAYS function is not reliable.");
       messages.put("The parameter is not valid for function ROW_NUMBER.","The parameter is not valid for function ROW_NUMBER.");
       messages.put("The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.","The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.");
       messages.put("The parameter '{0}' is not supported!","The parameter '{0}' is not supported!");
       messages.put("The count ({0}) is greater than the max column size ({1}).","The count ({0}) is greater than the max column size ({1}).");
       messages.put("Position is out of range for the expression.","Position is out of range for the expression.");
       // A later put with a key already present replaces the earlier value, so each key keeps only
       // the last text given for it.
       messages.put("Invalid match type character: '{0}'. Valid characters are 'c', 'i', 'm', 'n', 'x'.", "Invalid match type character: '{0}'. Valid characters are 'c', 'i', 'm', 'n', 'x'.");
    }

// MessageLocalizer implementation
//
    /**
     * Gets the localized message of the specified type.
     *
     * @param category a category.
     * @param message a message.
     *
     * @return the localized message
     */
    @Override
    public String localize(String category, String message)
    {
       // The key itself is the fallback result, so an unknown key or a non-default category yields
       // the caller's own text unchanged.
       String result = message;

       // Only the default category is looked up; any other category skips the table entirely. A
       // null category throws NullPointerException here, since equals is called on it.
       if (category.equals(MessageUtil.DEFAULT_CATEGORY)) {
          // Hashtable.get throws NullPointerException for a null key, so message must be non-null
          // when the category is the default one. For example, "Year is not a valid value."
          // returns its Japanese entry, while "Year is invalid" finds nothing.
          String localized = messages.get(message);

          // A missing entry gives null and an empty one gives ""; both keep the fallback, so empty
          // localized text never replaces the key.
          if (!StringUtil.isNullOrEmpty(localized))
             result = localized;
       }

       return result;
    }

// Utility functions
//
    /**
     * Gets the localized text of a message of the default category.
     *
     * @param message a message
     *
     * @return the localized message
     */
    public static String localize(String message)
    {
       // Goes through the public, non-final INSTANCE field, so assigning a different catalog to it
       // changes what every static helper here returns.
       return INSTANCE.localize(MessageUtil.DEFAULT_CATEGORY, message);
    }

    /**
     * Format a localized message.
     *
     * @param message a message
     * @param args a variable number of parameters
     *
     * @return a formatted message
     */
    public static String format(String message, Object ... args)
    {
       // Hands INSTANCE to MessageUtil.format along with the raw pattern and arguments, so the
       // table above is the localizer it receives.
       return MessageUtil.format(INSTANCE, message, args);
    }

    /**
     * Format an localized messages with the provided type.
     *
     * @param type a message type
     * @param message a message
     * @param args a variable number of parameters
     *
     * @return a formatted exception
     */
    public static SharePointException formatWithType(String type, String message, Object ... args)
    {
       // Passes the caller's type string, INSTANCE, the pattern and the arguments to
       // MessageUtil.createException, and returns the exception it builds rather than throwing it.
       return MessageUtil.createException(INSTANCE, type, message, args);
    }

    /**
     * Get an exception builder for the specified text
     *
     * @param errorText the error text
     * @param errorParms error parameter
     *
     * @return the <code>IdcrlException.Builder</code>
     */
    public static IdcrlException.Builder newBuilder(String errorText, Object ... errorParms)
    {
       // Each call creates a fresh builder and gives it INSTANCE with the text and parameters, so
       // the caller can keep chaining settings before build.
       return new IdcrlException.Builder().withMessage(INSTANCE, errorText,
                                                                errorParms);
    }

    /**
     * Formats an error.
     */
    public static SharePointException formatError(String message, Object ... args)
    {
       // Error code 0 is used when the caller supplies none. For example, formatError("The
       // parameters can't be null.") behaves exactly like formatErrorWithCode(0, "The parameters
       // can't be null.").
       return formatErrorWithCode(0, message, args);
    }

    /**
     *  Formats an error with an internal error code.
     */
    public static SharePointException formatErrorWithCode(int errorCode, String message, Object ... args)
    {
       // Category SQL and the given code are set on the builder before build. The built exception
       // is then passed to ExceptionUtil.wrap, and the wrapped result is returned, not thrown.
       return ExceptionUtil.wrap(newBuilder(message, args)
       .category(ErrorCategory.SQL)
       .code(errorCode)
       .build());
    }
}
