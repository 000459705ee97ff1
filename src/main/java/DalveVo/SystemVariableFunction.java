package DalveVo;

import java.sql.Types;

/**
 * SYSTEM_VARIABLE(name): the value of an engine setting of the connection (a ConnectionSetting
 * name, case ignored); NULL for a name that is not one or a setting that is not set.
 */
class SystemVariableFunction extends AbstractFunction {
    SystemVariableFunction() {
        super("SYSTEM_VARIABLE", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(CallContext context, Object[] args) throws Exception {
        checkArguments(args);
        String name = NumberConversion.asString(args[0], "");
        // The first setting whose name matches, case ignored, wins.
        for (ConnectionSetting setting : ConnectionSetting.values()) {
            if (setting.name().equalsIgnoreCase(name)) {
                // With a null default, a setting that is not set gives NULL.
                return context.getString(setting, null);
            }
        }
        return null;
    }
}
