/*
 * Header record that parse and serialize move to and from bytes in one order: maxAge and version
 * as 32-bit ints, the extra bytes with a one-byte length, the signature with a two-byte length,
 * then the attribute set. When enabled is false nothing is read or written. Each new header starts
 * with a random 32-bit version.
 */
package DalveVo;

class ProtocolHeader {
    public boolean enabled;
    public int maxAge;
    public int version;
    public byte[] extra;
    public byte[] signature;
    public AttributeSet attributes;

    public ProtocolHeader(boolean enabled) {
        this.enabled = true;
        this.maxAge = 604800;
        this.version = 0;
        this.extra = SystemConstants.EMPTY_BYTES;
        this.signature = SystemConstants.EMPTY_BYTES;
        this.attributes = new AttributeSet();
        this.enabled = enabled;
        this.version = ByteUtil.toInt(ByteSource.randomBytes(4), 0, 4);
    }

    public void setSequence(int sequence) {
        this.attributes.get(42, true).setInt32(sequence);
    }

    // Reads the header starting at offset[0] and advances offset[0] past it.
    public void parse(byte[] data, int[] offset) {
        PacketBuffer buffer = new PacketBuffer(data, offset[0], data.length - offset[0]);
        if (this.enabled) {
            this.maxAge = buffer.readInt32();
            this.version = buffer.readInt32();
            // A zero length keeps the previous extra bytes instead of reading any.
            int extraLength = buffer.readUint8();
            if (extraLength > 0) {
                this.extra = buffer.readBytes(extraLength);
            }

            int signatureLength = buffer.readUint16();
            this.signature = buffer.readBytes(signatureLength);
            this.attributes.parse(buffer);
        }

        // offset[0] moves by the bytes the buffer consumed, so a following structure can be parsed
        // from the same array.
        offset[0] += buffer.getConsumed();
    }

    public byte[] serialize() {
        PacketBuffer buffer = new PacketBuffer();
        if (this.enabled) {
            buffer.writeInt32(this.maxAge);
            buffer.writeInt32(this.version);
            // Empty extra bytes are written as a lone zero length, which parse reads back by
            // keeping its previous extra.
            buffer.writeUint8(this.extra.length);
            if (this.extra.length > 0) {
                buffer.writeBytes(this.extra);
            }

            buffer.writeUint16(this.signature.length);
            buffer.writeBytes(this.signature);
            buffer.writeBytes(this.attributes.serialize());
        }

        return buffer.toByteArray();
    }
}
