package DalveVo;

/**
 * The events of a ShellTerminalSession.
 */
public interface SessionListener {
    void onInfo(int level, String message);

    void onWarning(int level, String message);

    void onError(int level, String message);

    /** The raw bytes received, before ANSI stripping. */
    void onBytes(byte[] data);

    /** The shell output. */
    void onOutput(byte[] data);
}
