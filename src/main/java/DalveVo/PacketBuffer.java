package DalveVo;

import java.util.Arrays;

/**
 * A growable byte buffer that reads and writes big-endian fields, or reads an existing array.
 */
class PacketBuffer {
    private byte[] data;
    private int start;
    private int length;
    private int position;

    public PacketBuffer() {
        this.data = new byte[64];
    }

    /** Reads length bytes of data from offset. */
    public PacketBuffer(byte[] data, int offset, int length) {
        this.data = data;
        this.start = offset;
        this.length = length;
        this.position = offset;
    }

    public void reset() {
        this.start = 0;
        this.length = 0;
        this.position = 0;
    }

    /** The buffer's array; the content starts at 0 for a written buffer. */
    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    /** The bytes read so far. */
    public int getConsumed() {
        return position - start;
    }

    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, start, start + length);
    }

    public String toHex() {
        return java.util.HexFormat.of().withUpperCase().formatHex(data, start, start + length);
    }

    /** Whether the content holds the 8 bytes of the key id, big-endian. */
    public boolean containsKeyId(long keyId) {
        byte[] id = new byte[8];
        for (int i = 0; i < 8; i++) {
            id[i] = (byte) (keyId >>> (56 - 8 * i));
        }
        outer:
        for (int i = start; i + 8 <= start + length; i++) {
            for (int j = 0; j < 8; j++) {
                if (data[i + j] != id[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    /** Whether the first n bytes equal the first n bytes of prefix. */
    public boolean startsWith(byte[] prefix, int n) {
        if (n > length || n > prefix.length) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (data[start + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private int read(int bytes) {
        if (position + bytes > start + length) {
            throw new SendManagerException(105, "Unexpected end of data.");
        }
        int value = ByteUtil.toInt(data, position, bytes);
        position += bytes;
        return value;
    }

    public int readUint8() {
        return read(1);
    }

    public int readUint16() {
        return read(2);
    }

    public int readInt32() {
        return read(4);
    }

    public byte[] readBytes(int count) {
        if (count < 0 || position + count > start + length) {
            throw new SendManagerException(105, "Unexpected end of data.");
        }
        byte[] out = Arrays.copyOfRange(data, position, position + count);
        position += count;
        return out;
    }

    private void ensure(int more) {
        if (start + length + more > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, start + length + more));
        }
    }

    private void write(int value, int bytes) {
        ensure(bytes);
        for (int i = bytes - 1; i >= 0; i--) {
            data[start + length++] = (byte) (value >>> (8 * i));
        }
    }

    public void writeUint8(int value) {
        write(value, 1);
    }

    public void writeUint16(int value) {
        write(value, 2);
    }

    public void writeInt32(int value) {
        write(value, 4);
    }

    public void writeBytes(byte[] bytes) {
        writeBytes(bytes, 0, bytes.length);
    }

    public void writeBytes(byte[] bytes, int offset, int count) {
        ensure(count);
        System.arraycopy(bytes, offset, data, start + length, count);
        length += count;
    }

    /** Drops the first count bytes of a written buffer. */
    public void removeFirst(int count) {
        System.arraycopy(data, start + count, data, start, length - count);
        length -= count;
    }
}
