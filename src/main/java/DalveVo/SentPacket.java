package DalveVo;

/**
 * A packet sent in a packet number space, as loss recovery tracks it.
 */
class SentPacket {
	final long packetNumber;
	final int size;
	final boolean ackEliciting;
	final boolean inFlight;
	/**
	 * Not final: it is set when the packet actually goes out.
	 */
	long timeSent;

	/** inFlight: it counts toward bytes in flight (ack-eliciting or padded, RFC 9002 §2). */
	public SentPacket(long packetNumber, int size, boolean ackEliciting, boolean inFlight) {
		// Packet number, size in bytes and both flags are fixed once tracked.
		this.packetNumber = packetNumber;
		this.size = size;
		this.ackEliciting = ackEliciting;
		this.inFlight = inFlight;
	}
}
