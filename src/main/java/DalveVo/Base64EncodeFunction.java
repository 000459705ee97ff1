/*
 * Registers BASE64_ENCODE as a one-argument function returning VARCHAR; evaluate encodes a byte
 * array or a String through MapUtil and raises error 327684 for any other argument type.
 */
package DalveVo;

import java.sql.Types;

public class Base64EncodeFunction extends AbstractFunction
{
    public Base64EncodeFunction()
    {
        super("BASE64_ENCODE", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(CallContext aCxt, Object[] aArgs) throws Exception
    {
        checkArguments(aArgs);

        // A null argument yields an empty string rather than a null result.
        if (isNull(aArgs[0]))
            return "";

        String encoded;

        if (aArgs[0] instanceof byte[])
        {
            encoded = MapUtil.base64Encode((byte[]) aArgs[0]);
        }
        else if (aArgs[0] instanceof String)
        {
            encoded = MapUtil.base64EncodeString((String) aArgs[0]);
        }
        else
        {
            throw ExceptionUtil.wrap(
                new IdcrlException
                    .Builder()
                    .code(327684)
                    .message("BASE64_ENCODE requires a byte array or String as input.")
                    .build());
        }

        return encoded;
    }
}
