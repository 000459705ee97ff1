package DalveVo;

import java.util.Iterator;
import java.util.Vector;

/**
 * Loss recovery of one packet number space (RFC 9002 Appendix A): the packets sent and not yet
 * acknowledged, RTT samples from acknowledgements, and loss by packet and time thresholds.
 */
class PacketNumberSpace {
	static final int PACKET_THRESHOLD = 3;        // kPacketThreshold

	private final SendManager owner;
	PacketTracker tracker = new PacketTracker();
	long largestSent = -1;
	long largestAcked = -1;
	long lossTime = 0;
	long lastAckElicitingTime = 0;

	public PacketNumberSpace(SendManager owner) {
		this.owner = owner;
	}

	/**
	 * Tracks a sent packet (A.5). False when it does not count in flight, or when its packet
	 * number is not above the largest sent, which is then not tracked.
	 */
	public boolean onPacketSent(SentPacket packet, long timestamp) {
		if (packet.packetNumber <= largestSent)
			return false;

		largestSent = packet.packetNumber;
		packet.timeSent = timestamp;
		tracker.getPackets().add(packet);
		owner.bytesSent += packet.size;

		if (!packet.inFlight)
			return false;

		if (packet.ackEliciting)
			lastAckElicitingTime = timestamp;
		owner.bytesInFlight += packet.size;
		return true;
	}

	/** Processes an ACK frame of this space (A.7); the frame records whether it acked new packets. */
	public void onAckReceived(AckFrame frame) {
		largestAcked = Math.max(largestAcked, frame.getLargestAcknowledged());

		Vector newlyAcked = new Vector();
		SentPacket largest = null;
		boolean ackEliciting = false;
		for (Iterator it = tracker.getPackets().iterator(); it.hasNext(); ) {
			SentPacket p = (SentPacket) it.next();
			if (frame.acknowledges(p.packetNumber)) {
				it.remove();
				newlyAcked.add(p);
				largest = p;
				ackEliciting |= p.ackEliciting;
			}
		}
		frame.setNewlyAcked(!newlyAcked.isEmpty());
		if (newlyAcked.isEmpty())
			return;

		// an RTT sample when the largest acknowledged packet is newly acked and something was ack-eliciting
		if (largest.packetNumber == frame.getLargestAcknowledged() && ackEliciting) {
			long ackDelay = frame.getAckDelay();
			if (owner.connection.isHandshakeConfirmed())
				ackDelay = Math.min(ackDelay, owner.connection.getPeerTransportParameters().maxAckDelay);
			owner.rttEstimator.update(System.currentTimeMillis() - largest.timeSent, ackDelay);
		}

		Vector lost = detectLostPackets();
		if (!lost.isEmpty())
			owner.connection.onPacketsLost(lost);

		for (Object o : newlyAcked) {
			SentPacket p = (SentPacket) o;
			if (p.inFlight) {
				owner.bytesInFlight -= p.size;
				owner.bytesAcked += p.size;
			}
		}

		if (owner.connection.hasPeerCompletedAddressValidation())
			owner.ptoCount = 0;
	}

	public SpaceState getState() {
		return new SpaceState(largestSent, largestAcked, lossTime, lastAckElicitingTime, tracker.getPackets().size());
	}

	/**
	 * Removes and returns the packets lost (A.10): sent kPacketThreshold packets before an
	 * acknowledged one, or longer than the loss delay ago. lossTime becomes the time the
	 * earliest remaining packet at or below the largest acked will count as lost, or 0.
	 */
	public Vector detectLostPackets() {
		lossTime = 0;
		Vector lost = new Vector();
		long lossDelay = owner.rttEstimator.getLossDelay();
		long lostSendTime = System.currentTimeMillis() - lossDelay;

		for (Iterator it = tracker.getPackets().iterator(); it.hasNext(); ) {
			SentPacket p = (SentPacket) it.next();
			if (p.packetNumber > largestAcked)
				continue;

			if (p.timeSent <= lostSendTime || largestAcked >= p.packetNumber + PACKET_THRESHOLD) {
				it.remove();
				lost.add(p);
				if (p.inFlight)
					owner.bytesInFlight -= p.size;
				if (p.ackEliciting)
					tracker.lost.add(p);
			} else if (lossTime == 0 || p.timeSent + lossDelay < lossTime) {
				lossTime = p.timeSent + lossDelay;
			}
		}
		return lost;
	}

	public boolean hasAckElicitingInFlight() {
		for (Object o : tracker.getPackets()) {
			SentPacket p = (SentPacket) o;
			if (p.ackEliciting && p.inFlight)
				return true;
		}
		return false;
	}

	/** Takes the lost packets whose frames are to be sent again, oldest first, up to limit bytes. */
	public Vector getPacketsToSend(long limit) {
		Vector out = new Vector();
		long total = 0;
		while (!tracker.lost.isEmpty() && total + ((SentPacket) tracker.lost.get(0)).size <= limit) {
			SentPacket p = (SentPacket) tracker.lost.remove(0);
			total += p.size;
			out.add(p);
		}
		return out;
	}
}
