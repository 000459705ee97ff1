package DalveVo;

/**
 * The events an SslPortFilter raises.
 */
interface SslEventHandler {
    void onError(int code, String message);

    /**
     * The peer's certificate; status is empty when it verified, else why not. accept[0] starts as
     * whether it verified, and the handshake goes on only if it is true afterwards.
     */
    void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    /** Debug text, when DebugEnabled is set. */
    void onMessage(String message);

    /** A TLS record sent or received, when LogSSLPackets is set. */
    void onRecord(byte[] record);

    /**
     * Raised with the same exception that SslPortFilter then throws to its caller.
     */
    void onException(SendManagerException exception);

    void onHandshakeStart();

    /**
     * SslPortFilter raises this once, when the engine reports the handshake FINISHED.
     */
    void onHandshakeEnd(boolean completed);

    /** The peer closed the TLS connection. */
    void onClose();
}
