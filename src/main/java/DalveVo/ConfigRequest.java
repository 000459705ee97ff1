package DalveVo;

/**
 * One Config request: "name=value" sets a setting, "name" alone asks for it. The name may carry
 * an entry index, as in "Files[2].CompressionLevel".
 */
public class ConfigRequest extends PropertyRequest {
  public ConfigRequest(String setting) {
    super(setting);
  }

  public boolean matches(String setting) {
    return isNamed(setting);
  }

  /** The value, or null for a query. */
  public String getString() {
    return isGet() ? null : getValue();
  }

  @Override
  public int getInt() {
    // A value that is not an integer throws NumberFormatException here, unlike ConfigItem's error
    // 106.
    return Integer.parseInt(getValue());
  }
}
