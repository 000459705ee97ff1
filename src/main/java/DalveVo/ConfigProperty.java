package DalveVo;

/**
 * A setting request under the names the upload components use.
 */
class ConfigProperty extends PropertyRequest {
    public ConfigProperty(String setting) {
        super(setting);
    }

    /**
     * hasName and getBooleanValue only rename isNamed and getBoolean.
     */
    public boolean hasName(String other) {
        return isNamed(other);
    }

    public boolean getBooleanValue() {
        return getBoolean();
    }
}
