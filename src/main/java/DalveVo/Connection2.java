package DalveVo;

import java.util.Vector;

/**
 * The QUIC connection as its send-side loss recovery (SendManager) sees it: RTT, handshake and
 * address validation state, and the two ways recovery acts on it, lost packets and probes.
 */
interface Connection2 {
	RttEstimator getRttEstimator();

	/**
	 * Told of each sent packet through markPacketSent.
	 */
	HandshakeState getHandshakeState();

	/** Whether the peer has validated our address (RFC 9002 §6.2.2.1); a server always has. */
	boolean hasPeerCompletedAddressValidation();

	boolean isDebugEnabled();

	/**
	 * Packets declared lost (SentPacket), for congestion control; the frames of lost application
	 * packets are sent again through SendManager.getAppPacketsToSend.
	 */
	void onPacketsLost(Vector lostPackets);

	/**
	 * Sends one or two probe packets in the space: ack-eliciting ones when packets are in flight,
	 * otherwise the anti-deadlock probe of a client whose address is not validated.
	 */
	void sendProbePackets(int space, boolean ackElicitingInFlight);

	boolean isHandshakeConfirmed();

	/**
	 * Read for max_ack_delay, which RFC 9002 adds to the probe timeout. Example: smoothed RTT 100
	 * ms, RTT variance 10 ms, default 25 gives 100 + 4 × 10 + 25 = 165 ms.
	 */
	TransportParameters getPeerTransportParameters();

	void log(String message);

	/** The crypto handshake's send state. */
	interface HandshakeState {
		/** A packet that counts in flight was sent in the space; largestSent is its packet number. */
		void markPacketSent(int space, boolean inFlight, long largestSent);

		/** Initial crypto data not yet sent, or null. */
		byte[] getPendingInitialData();

		/** Handshake crypto data not yet sent, or null. */
		byte[] getPendingHandshakeData();
	}

	/** The peer's transport parameters that loss recovery reads. */
	class TransportParameters {
		/** max_ack_delay in milliseconds; 25 when the peer sends none (RFC 9000 §18.2). */
		public long maxAckDelay = 25;
	}
}
