package DalveVo;

/**
 * Base of the bundled components: settings through config(), and an owner to close with the
 * connection.
 */
public class ComponentBase {
    protected final Object owner;

    public ComponentBase(Object owner) {
        this.owner = owner;
    }

    /**
     * Queries ("Name") or sets ("Name=value") a setting.
     */
    public String config(String setting) throws SendManagerException {
        return config(new ConfigItem(setting));
    }

    protected String config(ConfigItem item) throws SendManagerException {
        // No setting is known here; a name no subclass handles ends with error 101.
        throw new SendManagerException(101, "Unknown setting: " + item.getName());
    }

    /** The connection was closed: an owner that can be closed (a socket, a stream) is closed too. */
    protected void handleConnectionClosed() {
        // A null owner, or one that is not AutoCloseable, is left alone.
        if (owner instanceof AutoCloseable) {
            try {
                ((AutoCloseable) owner).close();
            } catch (Exception e) {
                // Wrapped as SendManagerException, which must be unchecked as the method declares
                // none.
                throw new SendManagerException(e);
            }
        }
    }
}
