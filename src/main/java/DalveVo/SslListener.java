package DalveVo;

/**
 * The events of an SslConfig.
 */
public interface SslListener {
    /**
     * Reports a failure by its code and its text.
     */
    void onError(int code, String message);

    /** Decrypted data from the peer. */
    void onData(byte[] buffer, int offset, int length);

    /** TLS records to put on the wire to the peer. */
    void onRawData(byte[] buffer, int offset, int length);

    /**
     * Raised when a handshake begins; onHandshakeEnd follows when it completes.
     */
    void onHandshakeStart();

    void onHandshakeEnd();

    /** The peer's certificate in client mode; set accept[0] to accept or refuse it. */
    void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    /** The peer's certificate in server mode; set accept[0] to accept or refuse it. */
    void onClientCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void onMessage(String message);
}
