package DalveVo;

/**
 * One configuration setting, parsed from "Name" (a query) or "Name=value" (a set).
 */
class ConfigItem {
    private final String name;
    private final String value;

    public ConfigItem(String setting) {
        int eq = setting.indexOf('=');
        this.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        this.value = eq < 0 ? null : setting.substring(eq + 1);
    }

    public String getName() {
        return name;
    }

    /** Whether the setting has this name, ignoring case. */
    public boolean is(String name) {
        return this.name.equalsIgnoreCase(name);
    }

    public boolean isQuery() {
        return value == null;
    }

    public String stringValue() {
        return value == null ? "" : value;
    }

    /** True for "true", "1", "yes" or "on", ignoring case. */
    public boolean booleanValue() {
        String v = stringValue().trim();
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on");
    }

    public int intValue() {
        try {
            return Integer.parseInt(stringValue().trim());
        } catch (NumberFormatException e) {
            throw new SendManagerException(106, "Not a number for " + name + ": " + value);
        }
    }
}
