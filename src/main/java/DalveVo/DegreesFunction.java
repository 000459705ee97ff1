/*
 * Defines the one-argument DEGREES function, returning DOUBLE: a null argument gives null,
 * otherwise the argument times 180/π.
 */
package DalveVo;

import java.sql.Types;

public class DegreesFunction extends AbstractFunction
{
	public DegreesFunction()
	{
		super("DEGREES", Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(CallContext context,Object[] args) throws Exception
	{
		checkArguments(args);
		if(isNull(args[0])) return null;
		return NumberConversion.toDouble(args[0], 0.0) * 57.29577951308232;
	}
}
