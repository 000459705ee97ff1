package DalveVo;

import java.util.Arrays;

/**
 * Collects the shell output not yet consumed: the text after the last line break, so a prompt
 * split across packets is still seen.
 */
class ByteBuilder {
    private static final int MAX_TAIL = 4096;
    private byte[] data = new byte[0];

    public void append(byte[] more) {
        // Each append copies the whole buffer; the tail stays small because consume trims it.
        byte[] joined = Arrays.copyOf(data, data.length + more.length);
        System.arraycopy(more, 0, joined, data.length, more.length);
        data = joined;
    }

    public byte[] getBytes() {
        return data;
    }

    /**
     * Drops the complete lines once chunk, the data just appended, has been looked at; at most
     * MAX_TAIL bytes are kept.
     */
    public void consume(byte[] chunk) {
        // Never more than MAX_TAIL bytes are kept, even when no line break comes.
        int keepFrom = Math.max(0, data.length - MAX_TAIL);
        for (int i = chunk.length - 1; i >= 0; i--) {
            if (chunk[i] == '\n') {
                // The index in data just after the last '\n' of chunk, which must be the end of
                // data: with 10 bytes in data, a 4-byte chunk and '\n' at 1, it keeps from 8.
                keepFrom = Math.max(keepFrom, data.length - chunk.length + i + 1);
                break;
            }
        }
        data = Arrays.copyOfRange(data, keepFrom, data.length);
    }

    static boolean endsWith(byte[] data, byte[] suffix) {
        if (suffix.length > data.length) {
            return false;
        }
        return Arrays.equals(data, data.length - suffix.length, data.length, suffix, 0, suffix.length);
    }
}
