/*
 * Holds the fixed name, type, default value and description of one connection property, which
 * Settings.lookup fills from the matching row of the property table.
 */
package DalveVo;

/**
 * The definition of one connection property, as the property table gives it.
 */
public class SettingInfo {
    private final String name;
    private final String type;
    private final String defaultValue;
    private final String description;

    /**
     * The constructor is package-private, so code outside the package can only read these values
     * through the getters.
     */
    SettingInfo(String name, String type, String defaultValue, String description) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }
}
