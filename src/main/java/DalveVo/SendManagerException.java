package DalveVo;

/**
 * The error of the bundled protocol and codec components, with a numeric code.
 */
public class SendManagerException extends RuntimeException {
    private final int code;

    public SendManagerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SendManagerException(String message) {
        // Code 0 is used when no code is given.
        this(0, message);
    }

    public SendManagerException(Throwable cause) {
        // The message is the cause's own, and the code is 0.
        super(cause.getMessage(), cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
