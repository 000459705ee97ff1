package DalveVo;

/**
 * A received QUIC ACK frame (RFC 9000 §19.3): its packet number space, ack delay and ranges.
 */
class AckFrame extends FrameBase {
	private final int space;
	private final long ackDelay;
	private final long[] ranges;
	private boolean newlyAcked;

	/**
	 * ackDelay is in ms. ranges are pairs (largest, smallest) from the highest range down, as
	 * the frame carries them.
	 */
	public AckFrame(int space, long ackDelay, long... ranges) {
		this.space = space;
		this.ackDelay = ackDelay;
		this.ranges = ranges;
	}

	/** At least one range; each range in order, below the one before with a gap between them. */
	public boolean isValid() {
		// Ranges come as (largest, smallest) pairs, so an odd-length or empty array is malformed.
		if (ranges.length < 2 || ranges.length % 2 != 0) {
			return false;
		}
		for (int i = 0; i < ranges.length; i += 2) {
			// Each range must be non-negative and not inverted. Its largest value must be at least
			// two below the previous smallest, so ranges neither touch nor overlap: after (10, 8),
			// a range topping at 6 passes and one topping at 7 fails.
			if (ranges[i + 1] < 0 || ranges[i] < ranges[i + 1] || (i > 0 && ranges[i] >= ranges[i - 1] - 1)) {
				return false;
			}
		}
		return true;
	}

	public int getPacketNumberSpace() {
		return space;
	}

	public long getLargestAcknowledged() {
		// Holds only for a valid frame, whose first pair is the highest range.
		return ranges[0];
	}

	public long getAckDelay() {
		return ackDelay;
	}

	public boolean acknowledges(long packetNumber) {
		for (int i = 0; i < ranges.length; i += 2) {
			if (packetNumber <= ranges[i] && packetNumber >= ranges[i + 1]) {
				return true;
			}
		}
		return false;
	}

	/** Whether the frame acknowledged packets not acknowledged before. */
	public boolean hasNewlyAcked() {
		return newlyAcked;
	}

	void setNewlyAcked(boolean value) {
		newlyAcked = value;
	}
}
