package DalveVo;

/**
 * Where an SslPortFilter delivers its output: decrypted data, and TLS records for the wire.
 */
public interface DataTransport {
    /** Write flag: the bytes are TLS records received from the peer, to be decrypted. */
    int RECEIVED = 1;

    /** Takes decrypted data; returns the count taken. */
    int receive(byte[] buffer, int offset, int length) throws SendManagerException;

    /** Takes TLS records to transmit; option is the content type of the first record. */
    void send(byte[] buffer, int offset, int length, int option, int flags) throws SendManagerException;
}
