package DalveVo;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * The consumer of a response body. A session opens it, hands it the response and its content
 * type, starts it, feeds it the body (UTF-8 bytes, passed on as characters) and ends it.
 */
abstract class ResponseStream {
    private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    private ByteBuffer pending = ByteBuffer.allocate(0);

    /** Opens the stream for the session it serves. */
    public abstract void open(SessionContext session) throws MetadataException;

    /** The client's response, with its status and headers. */
    public abstract void setResponse(Object response);

    /** The content type of the body, or null. */
    public abstract void setContentType(String contentType);

    /** Called before the first part of the body. */
    public abstract void start() throws MetadataException;

    /** A run of the body's text. */
    public abstract void characters(char[] chars, int offset, int length) throws Exception;

    /** Called after the last part of the body. */
    public abstract void end() throws MetadataException;

    /** Feeds a part of the body; a character split between two parts is passed on with the second. */
    public void write(byte[] data, int offset, int size) throws Exception {
        ByteBuffer in = ByteBuffer.allocate(pending.remaining() + size);
        in.put(pending).put(data, offset, size).flip();
        CharBuffer out = CharBuffer.allocate(in.remaining());
        decoder.decode(in, out, false);
        pending = in.slice();
        if (out.position() > 0) {
            characters(out.array(), 0, out.position());
        }
    }
}
