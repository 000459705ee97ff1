package DalveVo;

/**
 * A configuration setting as the SSH components name its value accessors.
 */
class OptionRequest extends ConfigItem {
    public OptionRequest(String setting) {
        super(setting);
    }

    public String getValue() {
        return stringValue();
    }

    public boolean getBoolean() {
        return booleanValue();
    }
}
