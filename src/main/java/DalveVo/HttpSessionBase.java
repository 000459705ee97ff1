package DalveVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.http.HttpResponse;

/**
 * Base of an HTTP session: configure sets up its client for a path, createStream makes the stream
 * the response body is fed to, and execute sends the request and feeds the body in parts.
 */
public abstract class HttpSessionBase {
    private static final int BUFFER_SIZE = 8192;
    protected SessionContext session;
    protected TokenClient client;
    /** The body as kept locally by onChunk. */
    protected ByteArrayOutputStream stream = new ByteArrayOutputStream();
    protected ResponseStream sink;
    /** An error met where none can be thrown; execute throws it at the end. */
    protected Exception error;

    public HttpSessionBase() {
    }

    public HttpSessionBase(SessionContext session) throws MetadataException {
        this.session = session;
    }

    /** Sets up the client for the path. */
    public abstract void configure(String path) throws MetadataException;

    /** The stream the response body goes to. */
    public abstract ResponseStream createStream() throws MetadataException;

    /** Clears what an earlier request left. */
    protected void prepare() {
        // reset keeps the buffer but drops the earlier body, so a reused session starts with an
        // empty one.
        stream.reset();
        sink = null;
        error = null;
    }

    /** The size of the parts the body is read in. */
    public int getBufferSize() {
        return BUFFER_SIZE;
    }

    /**
     * A part of the body as it arrives (the session listens to a buffered stream): level is the
     * percentage received, or -1; length the whole length, or -1. The part is kept locally.
     */
    public void onChunk(int level, long length, int size, byte[] bytes) {
        stream.write(bytes, 0, size);
    }

    /** Sends the request and feeds the response to a new stream; returns that stream. */
    public ResponseStream execute() throws MetadataException {
        try {
            HttpResponse<InputStream> response = client.send();
            // The sink is created and opened before any part of the body is read, and gets the
            // response and content type before start.
            sink = createStream();
            sink.open(session);
            sink.setResponse(response);
            // Null when the response carries no Content-Type header.
            sink.setContentType(response.headers().firstValue("Content-Type").orElse(null));
            sink.start();
            // The body is closed even when a write to the sink fails.
            try (InputStream body = response.body()) {
                byte[] buffer = new byte[getBufferSize()];
                // read returns -1 only at the end of the body; a read of 0 bytes just loops again.
                for (int n = body.read(buffer); n >= 0; n = body.read(buffer)) {
                    sink.write(buffer, 0, n);
                }
            }
            sink.end();
        } catch (Exception e) {
            // Any failure, from the client or the sink, leaves through ExceptionUtil.wrap.
            throw ExceptionUtil.wrap(e);
        }
        // An error kept during the transfer is thrown only after the whole body was written and
        // end was called.
        if (error != null) {
            throw ExceptionUtil.wrap(error);
        }
        return sink;
    }
}
