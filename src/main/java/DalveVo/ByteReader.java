package DalveVo;

/**
 * A source of bytes; also reads little-endian fields out of a byte array.
 */
interface ByteReader {
    /** Reads one byte, or -1 at the end. */
    int readByte();

    /** Reads up to length bytes into target; returns the count, or -1 at the end. */
    int readBytes(byte[] target, int length);

    /** The unsigned 16-bit little-endian value at offset. */
    static int read(byte[] data, int offset) {
        // 0 to 65535: bytes 34 12 give 0x1234.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }
}
