package DalveVo;

import java.util.Vector;

/**
 * The packets of one packet number space that are neither acknowledged nor lost, in packet
 * number order, and the lost ones whose frames wait to be sent again.
 */
class PacketTracker {
	private final Vector packets = new Vector();
	final Vector lost = new Vector();

	public Vector getPackets() {
		return packets;
	}
}
