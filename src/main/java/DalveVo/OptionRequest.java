package DalveVo;

/**
 * A configuration setting as the SSH components read it.
 */
class OptionRequest extends ConfigItem {
    public OptionRequest(String setting) {
        super(setting);
    }

    /** The value as given, spaces kept: a prompt may end with one. */
    @Override
    public String getValue() {
        return stringValue();
    }
}
