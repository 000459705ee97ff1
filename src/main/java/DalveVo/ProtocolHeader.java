package DalveVo;

/**
 * Header fields are read and written only when enabled; a disabled header takes no bytes on the
 * wire.
 */
class ProtocolHeader {
    public boolean enabled;
    public int maxAge;
    public int version;
    public byte[] extra;
    public byte[] signature;
    public AttributeSet attributes;

    public ProtocolHeader(boolean enabled) {
        // Assigned twice: the constructor argument below wins.
        this.enabled = true;
        this.maxAge = 604800;
        this.version = 0;
        this.extra = Constants.DEFAULT_BYTES;
        this.signature = Constants.DEFAULT_BYTES;
        this.attributes = new AttributeSet();
        this.enabled = enabled;
        // The version starts from four bytes of fresh input, replacing the zero set above; parse()
        // overwrites it again.
        this.version = ByteUtil.c(ByteSource.f(4), 0, 4);
    }

    public void setSequence(int sequence) {
        this.attributes.a(42, true).c(sequence);
    }

    // Reads the header starting at offset[0] and advances offset[0] past it.
    public void parse(byte[] data, int[] offset) {
        PacketBuffer buffer = new PacketBuffer(data, offset[0], data.length - offset[0]);
        if (this.enabled) {
            this.maxAge = buffer.p();
            this.version = buffer.p();
            // A zero or negative length keeps the previous extra bytes instead of reading any.
            byte extraLength = buffer.l();
            if (extraLength > 0) {
                this.extra = buffer.o(extraLength);
            }

            int signatureLength = buffer.m();
            this.signature = buffer.o(signatureLength);
            this.attributes.a(buffer);
        }

        // offset is a one-element array so the caller's position advances past exactly the bytes
        // consumed.
        offset[0] += buffer.c();
    }

    public byte[] serialize() {
        PacketBuffer buffer = new PacketBuffer();
        if (this.enabled) {
            buffer.l(this.maxAge);
            buffer.l(this.version);
            // The extra length is written in the same width that parse() reads back, so both sides
            // must change together.
            buffer.i(this.extra.length);
            if (this.extra.length > 0) {
                buffer.b(this.extra);
            }

            buffer.j(this.signature.length);
            buffer.b(this.signature);
            buffer.b(this.attributes.b());
        }

        return buffer.g();
    }
}
