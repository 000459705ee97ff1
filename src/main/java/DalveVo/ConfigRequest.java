package DalveVo;

/**
 * One Config request: "name=value" sets a setting, "name" alone asks for it. The name may carry
 * an entry index, as in "Files[2].CompressionLevel".
 */
public class ConfigRequest {
  private final String name;
  private final String value;
  private final int index;

  public ConfigRequest(String setting) {
    int eq = setting.indexOf('=');
    String key = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    value = eq < 0 ? null : setting.substring(eq + 1).trim();
    int open = key.indexOf('[');
    int close = key.indexOf(']', open + 1);
    if (open >= 0 && close > open) {
      index = Integer.parseInt(key.substring(open + 1, close).trim());
      name = key.substring(0, open) + key.substring(close + 1);
    }
    else {
      index = -1;
      name = key;
    }
  }

  /** Names compare without regard to case and without the index. */
  public boolean matches(String setting) {
    return name.equalsIgnoreCase(setting);
  }

  public boolean isQuery() {
    return value == null;
  }

  public String getString() {
    return value;
  }

  public boolean getBoolean() {
    return "true".equalsIgnoreCase(value) || "1".equals(value);
  }

  public int getInt() {
    return Integer.parseInt(value);
  }

  /** The entry index in the name, or -1. */
  public int getIndex() {
    return index;
  }
}
