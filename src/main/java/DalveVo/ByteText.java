package DalveVo;

import java.nio.charset.StandardCharsets;

/**
 * Converts between bytes and text one char per byte (ISO-8859-1), so every byte value survives.
 */
final class ByteText {
    private ByteText() {
    }

    static String toText(byte[] data) {
        // Each byte becomes a char from 0 to 255, so toBytes(toText(b)) gives b back.
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    static byte[] toBytes(String text) {
        // A char above 255 has no byte and becomes '?'.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
