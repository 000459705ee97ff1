/*
 * Wraps one parsed setting and reads its value as text, a boolean or an int.
 */
package DalveVo;

/**
 * One configuration setting, parsed from "Name" (a query) or "Name=value" (a set).
 */
class ConfigItem extends PropertyRequest {
    public ConfigItem(String setting) {
        super(setting);
    }

    public boolean is(String name) {
        return isNamed(name);
    }

    public String stringValue() {
        return getRawValue();
    }

    public boolean booleanValue() {
        return getBoolean();
    }

    public int intValue() {
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException e) {
            // A value that is not an integer becomes SendManagerException code 106, whose message
            // names the setting and its raw text.
            throw new SendManagerException(106, "Not a number for " + getName() + ": " + getRawValue());
        }
    }
}
