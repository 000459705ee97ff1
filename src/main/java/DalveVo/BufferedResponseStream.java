package DalveVo;

import java.net.http.HttpResponse;

/**
 * A response stream that keeps the whole body as text. A listener (the session) is told of each
 * part as it arrives. With checkStatus, an error status ends the stream with a MetadataException
 * that carries the body.
 */
class BufferedResponseStream extends ResponseStream {
    private final TextBuffer text = new TextBuffer();
    private final boolean checkStatus;
    private SessionContext session;
    private HttpSessionBase listener;
    private int status;
    /**
     * Stays -1 when no Content-Length header is seen.
     */
    private long length = -1;
    private long received;

    BufferedResponseStream(SessionContext session, boolean checkStatus) {
        this.session = session;
        this.checkStatus = checkStatus;
    }

    /** The session told of each part: level is the percentage received (-1 when the length is unknown). */
    public void setListener(HttpSessionBase listener) {
        this.listener = listener;
    }

    @Override
    public void open(SessionContext session) {
        // Only the body and the count are reset; status and length come from setResponse.
        this.session = session;
        text.clear();
        received = 0;
    }

    @Override
    public void setResponse(Object response) {
        if (response instanceof HttpResponse) {
            status = ((HttpResponse<?>) response).statusCode();
            length = ((HttpResponse<?>) response).headers().firstValueAsLong("Content-Length").orElse(-1);
        }
    }

    @Override
    public void setContentType(String contentType) {
    }

    @Override
    public void start() {
    }

    @Override
    public void write(byte[] data, int offset, int size) throws Exception {
        super.write(data, offset, size);
        received += size;
        if (listener != null) {
            byte[] part = new byte[size];
            System.arraycopy(data, offset, part, 0, size);
            // A percentage only when the length is known and positive: 250 of 1000 bytes gives 25.
            // A length of 0 gives -1. The part is copied, so the listener gets exactly size bytes.
            listener.onChunk(length > 0 ? (int) (received * 100 / length) : -1, length, size, part);
        }
    }

    @Override
    public void characters(char[] chars, int offset, int length) {
        // The text comes only from characters, never from write.
        text.append(new String(chars, offset, length));
    }

    @Override
    public void end() throws MetadataException {
        // Checked only at the end, for statuses 400 and above, so the message can carry the whole
        // body.
        if (checkStatus && status >= 400) {
            throw new MetadataException(MapUtil.ifEmpty(session == null ? null : session.getProperty("Operation"), "HTTP"),
                    "The server answered " + status + ": " + text.getText());
        }
    }

    /** The body received. */
    public String getText() {
        return text.getText();
    }
}
