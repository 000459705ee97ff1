package DalveVo;

class PendingWrite extends FrameBase {
    private ByteBuffer dataBuffer = new ByteBuffer();
    private ByteBuffer headerBuffer = new ByteBuffer();
    private int length;
    
    public PendingWrite() {}
    
    /**
     * length is replaced on every call, not added up, so it holds only the last appended length.
     */
    public void append(byte[] buffer, int offset, ByteBuffer extendedHeader, int length) {
    	dataBuffer.writeBytes(buffer, offset);
        headerBuffer.writeBuffer(extendedHeader);
        this.length = length;
    }
}
