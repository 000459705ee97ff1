package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A TLS extension list, Extension extensions&lt;0..2^16-2&gt; (RFC 8446 §4.2): a uint16 length, then
 * each extension as a uint16 type and opaque data&lt;0..2^16-1&gt;.
 */
class AttributeSet {
    private final List<Entry> entries = new ArrayList<>();

    /** One extension: its type and data. */
    static class Entry {
        final int type;
        /**
         * Starts empty, so an entry made by get(type, true) and never set serializes as its type
         * with a zero length.
         */
        byte[] data = new byte[0];

        Entry(int type) {
            this.type = type;
        }

        /** Sets the data to a uint32 value, e.g. max_early_data_size of early_data. */
        public void setInt32(int value) {
            PacketBuffer buffer = new PacketBuffer();
            buffer.writeInt32(value);
            data = buffer.toByteArray();
        }
    }

    /** The extension of this type; when absent, a new empty one if create is set, else null. */
    public Entry get(int type, boolean create) {
        // The first entry of a type wins; when a parsed list holds the type twice, the later one
        // is never returned.
        for (Entry entry : entries) {
            if (entry.type == type) {
                return entry;
            }
        }
        if (!create) {
            return null;
        }
        Entry entry = new Entry(type);
        entries.add(entry);
        return entry;
    }

    /** Replaces the list with the one read from buffer. */
    public void parse(PacketBuffer buffer) {
        entries.clear();
        // Only the bytes the outer uint16 length counts are taken, so data after the list stays in
        // buffer.
        byte[] bytes = buffer.readBytes(buffer.readUint16());
        PacketBuffer list = new PacketBuffer(bytes, 0, bytes.length);
        while (list.getConsumed() < list.getLength()) {
            Entry entry = new Entry(list.readUint16());
            entry.data = list.readBytes(list.readUint16());
            entries.add(entry);
        }
    }

    public byte[] serialize() {
        PacketBuffer list = new PacketBuffer();
        for (Entry entry : entries) {
            list.writeUint16(entry.type);
            list.writeUint16(entry.data.length);
            list.writeBytes(entry.data);
        }
        PacketBuffer buffer = new PacketBuffer();
        // The prefix counts only the entries, not its own two bytes: one entry with 4 bytes of
        // data gives 2+2+4 = 8, and 10 bytes in all.
        buffer.writeUint16(list.getLength());
        buffer.writeBytes(list.toByteArray());
        return buffer.toByteArray();
    }
}
