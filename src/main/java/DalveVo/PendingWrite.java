/*
 * Collects a pending write's payload and extended header in two buffers; each append adds to both
 * and keeps only that call's length.
 */
package DalveVo;

class PendingWrite extends FrameBase {
    private PacketBuffer dataBuffer = new PacketBuffer();
    private PacketBuffer headerBuffer = new PacketBuffer();
    private int length;
    
    public PendingWrite() {}
    
    public void append(byte[] buffer, int offset, PacketBuffer extendedHeader, int length) {
    	dataBuffer.writeBytes(buffer, offset, length);
        headerBuffer.writeBytes(extendedHeader.toByteArray());
        this.length = length;
    }
}
