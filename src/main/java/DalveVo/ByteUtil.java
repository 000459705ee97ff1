package DalveVo;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers.
 */
final class ByteUtil {
    private ByteUtil() {
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The big-endian unsigned value of length bytes at offset. */
    static int toInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Bytes 01 02 give 258; with length 4 and the top bit set the result is negative, and
            // beyond 4 the high bytes are shifted out.
            value = value << 8 | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
