package DalveVo;

/**
 * The driver's own exception: a message with the part it comes from, an error code and a source.
 */
public class DriverException extends Exception {
    private final ErrorCategory category;
    private final int code;
    private final String source;
    /**
     * Insertion-ordered, so records list properties in the order they were set; setting a name
     * again replaces its value.
     */
    private final java.util.Map<String, String> properties = new java.util.LinkedHashMap<>();

    public DriverException(ErrorCategory category, int code, String source, String message, Throwable cause) {
        super(message, cause);
        // A null category becomes CORE, so getCategory never returns null.
        this.category = category == null ? ErrorCategory.CORE : category;
        this.code = code;
        this.source = source;
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public int getCode() {
        return code;
    }

    public String getSource() {
        return source;
    }

    /** Further facts about the error, such as the code a server gave. */
    public java.util.Map<String, String> getProperties() {
        return properties;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
