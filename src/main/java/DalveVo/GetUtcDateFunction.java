package DalveVo;

import java.sql.Types;

public class GetUtcDateFunction extends AbstractFunction
{
  public GetUtcDateFunction()
  {
    super("GETUTCDATE", Types.TIMESTAMP, 0, 1);
  }

  @Override
  public Object evaluate(CallContext env, Object[] args) throws Exception
  {
    // Takes zero or one argument.
    checkArguments(args);

    // Check what this function was called with:
    // - GETUTCDATE() 
    // - GETUTCDATE(<dateTimeValue>)
    // - GETUTCDATE(<dateTimeString>)
    if((args != null) && (args.length > 0))
    {
      // /////////////////////////////////////
      // A datetime value was supplied.
      // /////////////////////////////////////
      DateTimeValue sqlDateTime = null;
      Object x = args[0];
      if(x instanceof String)
      {
        try
        {
          // Unparsable text falls through to a null result.
          sqlDateTime = DateTimeValue.parse((String)x);
        }
        catch(Exception ex)
        {
          // Do nothing, sqlDateTime is still null.
        }
      }
      else if(x instanceof DateTimeValue)
      {
        sqlDateTime = (DateTimeValue)x;
      }
      if(sqlDateTime != null)
      {
        // Other argument types also give null.
        return sqlDateTime.toUtc();
      }
      // else fail with NULL.
    }
    else
    {
      // /////////////////////////////////////
      // GETUTCDATE() w/o any argument.
      // /////////////////////////////////////
      return new CurrentTimeFunction().evaluate(env, args);
    }  

    // /////////////////////////////////////
    // Unknown value.
    // /////////////////////////////////////
    return null;
  }
}
