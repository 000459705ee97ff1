package DalveVo;

import java.util.Vector;

/**
 * Keeps the send-side state for the three packet number spaces and drives the single loss
 * detection deadline shared by all of them.
 */
class SendManager {
	private PacketNumberSpace[] spaces = new PacketNumberSpace[3];

	public long bytesInFlight = 0;
	public long bytesSent = 0;
	public long bytesAcked = 0;

	Connection2 connection = null;
	RttEstimator rttEstimator = null;

	int ptoCount = 0;
	long lossDetectionDeadline = 0L;

	public SendManager(Connection2 connection) {
		this.connection = connection;

		this.rttEstimator = this.connection.getRttEstimator();

		// 0: Initial, 1: Handshake, 2: Application Data
		spaces[0] = new PacketNumberSpace(this);
		spaces[1] = new PacketNumberSpace(this);
		spaces[2] = new PacketNumberSpace(this);
	}

	public void onAckFrame(AckFrame frame) {
		// Skip this ack frame if: it is not a valid ack frame, or,
		// its packet number space is not valid
		if (frame.isValid() == false || frame.getPacketNumberSpace() < 0)
			return;

		// Process the acknowledged packets on the packet number space
		spaces[frame.getPacketNumberSpace()].onAckReceived(frame);

		// Set loss detection timer
		if (frame.hasNewlyAcked()) {
			// the PTO backoff starts over once the peer has validated the address
			if (connection.hasPeerCompletedAddressValidation())
				ptoCount = 0;

			setLossDetectionTimer();
		}
	}

	public void onPacketSent(int space, SentPacket packet, long timestamp) {
		// A false result means the space did not take the packet, so no handshake state, PTO count
		// or timer is touched for it.
		if (spaces[space].onPacketSent(packet, timestamp) == false)
			return;

		connection.getHandshakeState().markPacketSent(space,
				true, spaces[space].largestSent);

		setLossDetectionTimer();
	}

	public SpaceState getSpace(int space) {
		return spaces[space].getState();
	}

	public void setLossDetectionTimer() {
		// Zero means no space has a pending time-threshold loss.
		long lossEarliestTime = getEarliestLossTime()[0];

		// A pending time threshold loss takes precedence over the probe timer
		if (lossEarliestTime != 0) {
			lossDetectionDeadline = lossEarliestTime;

			if (connection.isDebugEnabled())
				logSendEvent("Update the LossDetectionTimer to " + lossDetectionDeadline + "(Time Threshold Loss Detection)");
		} else if (!hasAckElicitingInFlight() && connection.hasPeerCompletedAddressValidation()) {
			// Nothing in flight and the peer validated the address: no timer needed
			lossDetectionDeadline = 0L;
		} else {
			// Otherwise arm the probe timeout
			lossDetectionDeadline = getPtoTime()[0];

			if (connection.isDebugEnabled())
				logSendEvent("Update the LossDetectionTimer to " + lossDetectionDeadline + "(PTO count("+ptoCount+"))");
		}
	}

	public void onLossDetectionTimeout() {
		// Earliest loss time is loss detected because of time out threshold
		// otherwise it is PTO timeout
		long [] earliest = getEarliestLossTime();
		long timeThreshold = earliest[0];
		// Only meaningful when timeThreshold is non-zero; otherwise getEarliestLossTime leaves it
		// at its last candidate.
		int packetSpace = (int) earliest[1];

		if (timeThreshold != 0) {
			// The deadline came from this space's loss time, so at least one packet is expected to
			// be declared lost here.
			Vector lossPackets = spaces[packetSpace].detectLostPackets();

			if (lossPackets.size() == 0)
				throw new SendManagerException("BUG: lossPackets.size() == 0");

			connection.onPacketsLost(lossPackets);

			if (connection.isDebugEnabled())
				logSendEvent("Packets lost detected, Reason: Time threshold exceed.");

		} else {
			if (!hasAckElicitingInFlight()) {
				// Nothing in flight: this is only reached while the peer
				// has not yet validated the address
				if (connection.hasPeerCompletedAddressValidation())
					throw new SendManagerException("BUG: peerCompletedAddressValidation");

				// Probes go to space 1 while crypto data is pending and to space 0 otherwise, the
				// same choice getPtoTime makes for the deadline.
				if (hasPendingCrypto()) {
					connection.sendProbePackets(1, false);
				} else {
					connection.sendProbePackets(0, false);
				}

			} else {
				// Probe the space with the earliest probe timeout
				if (connection.isDebugEnabled())
					logSendEvent("PTO timeout, Try to send one/two more packets");

				long[] earliestPto = getPtoTime();

				connection.sendProbePackets((int)earliestPto[1], true);
			}

			// Every PTO expiry doubles the next probe timeout until an acknowledgment after address
			// validation or a discarded space resets it.
			ptoCount++;
		}

		// The timer is rearmed after every timeout, so the new ptoCount or the remaining loss
		// times take effect.
		setLossDetectionTimer();
	}

	/**
	 * Only spaces 0 and 1 can be dropped; the caller receives the packets that were still tracked.
	 */
	public Vector discardSpace(int space) {
		if (space == 2)
			throw new SendManagerException("BUG: discard APP Packet Number Space");

		PacketNumberSpace ps = spaces[space];

		Vector packets = ps.tracker.getPackets();
		ps.tracker = new PacketTracker();

		ps.lastAckElicitingTime = 0;
		ps.lossTime = 0;

		// Dropping a space starts the PTO backoff over.
		ptoCount = 0;

		setLossDetectionTimer();

		return packets;
	}

	// returns the earliest loss time and the corresponding space
	private long[] getEarliestLossTime() {
		// Zero loss times are skipped. Example: loss times 0, 50 and 30 give {30, 2}. If all are
		// zero the result is {0, 2}.
		int packetNumberSpace = 0;
		long timeThreshold = spaces[0].lossTime;

		PacketNumberSpace ps = spaces[1];
		if ((timeThreshold == 0) ||
			(ps.lossTime != 0 && ps.lossTime < timeThreshold)) {
			timeThreshold = ps.lossTime;
			packetNumberSpace = 1;
		}

		ps = spaces[2];
		if ((timeThreshold == 0) ||
			(ps.lossTime != 0 && ps.lossTime < timeThreshold)) {
			timeThreshold = ps.lossTime;
			packetNumberSpace = 2;
		}

		return new long[] {timeThreshold, packetNumberSpace};
	}

	// returns the time and the corresponding space
	private long[] getPtoTime() {
		PacketNumberSpace initialSpace = spaces[0];
		PacketNumberSpace handshakeSpace = spaces[1];
		PacketNumberSpace applicationSpace = spaces[2];

		// the probe timeout doubles with every consecutive PTO
		long duration = rttEstimator.getPtoDuration(0L)*(1<<ptoCount);

		if (!hasAckElicitingInFlight()) {
			// Nothing in flight: this is only reached while the peer
			// has not yet validated the address
			if (connection.hasPeerCompletedAddressValidation())
				throw new SendManagerException("BUG: peerCompletedAddressValidation");

			if (hasPendingCrypto()) {
				return new long[] {System.currentTimeMillis() + duration, 1};
			} else {
				return new long[] {System.currentTimeMillis() + duration, 0};
			}
		}

		// Find the earliest PTO over the spaces with packets in flight
		long earliestPto = 0, temp = 0;
		int packetNumberSpace = 0;

		if (initialSpace.hasAckElicitingInFlight()) {
			temp = initialSpace.lastAckElicitingTime + duration;
			if (earliestPto == 0 || (temp > 0 && temp < earliestPto)) {
				earliestPto = temp;
				packetNumberSpace = 0;
			}
		}

		if (handshakeSpace.hasAckElicitingInFlight()) {
			temp = handshakeSpace.lastAckElicitingTime + duration;
			if (earliestPto == 0 || (temp > 0 && temp < earliestPto)) {
				earliestPto = temp;
				packetNumberSpace = 1;
			}
		}

		// The application space only counts toward the PTO once the handshake is confirmed.
		if (connection.isHandshakeConfirmed()) {
			if (applicationSpace.hasAckElicitingInFlight()) {
				// the application space also waits for the peer's max ack delay
				temp = applicationSpace.lastAckElicitingTime + duration
						+ connection.getPeerTransportParameters().maxAckDelay * (1<<ptoCount);
								
				if (earliestPto == 0 || (temp > 0 && temp < earliestPto)) {
					earliestPto = temp;
					packetNumberSpace = 2;
				}
			}
		}

		return new long[] {earliestPto, packetNumberSpace};
	}

	private boolean hasPendingCrypto() {
		return connection.getHandshakeState().getPendingInitialData() != null ||
		connection.getHandshakeState().getPendingHandshakeData() != null;
	}

	/**
	 * True if any of the three spaces has ack-eliciting packets in flight.
	 */
	public boolean hasAckElicitingInFlight() {
		return spaces[0].hasAckElicitingInFlight() ||
		spaces[1].hasAckElicitingInFlight() ||
		spaces[2].hasAckElicitingInFlight();
	}

	public Vector getAppPacketsToSend(long limit) {
		return spaces[2].getPacketsToSend(limit);
	}

	public void logSendEvent(String message) {
		connection.log("["+"Send Manager"+"] "+message);
	}
}
