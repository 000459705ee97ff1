/*
 * Registered as DAY with an INTEGER result; a null argument gives null, and otherwise the first
 * argument is converted to a date-time and its day is returned.
 */
package DalveVo;

import java.sql.Types;

public class DayFunction extends AbstractFunction
{
	public DayFunction()
	{
		super( "DAY", Types.INTEGER, 1, 1);
	}
	
	@Override
	public Object evaluate( CallContext context, Object[] values) throws Exception
	{
		checkArguments( values);
		if( isNull( values[0]))
			return null;
		
		DateTimeValue date = NumberConversion.toDateTime( values[0], new DateTimeValue());
		return date.getDay();
	}
}
