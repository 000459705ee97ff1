/*
 * Holds a fixed snapshot of one packet number space's recovery values; the constructor sets all
 * five public final fields once, and callers read them directly.
 */
package DalveVo;

/**
 * A view of one packet number space's loss recovery state.
 */
class SpaceState {
	public final long largestSent;
	public final long largestAcked;
	public final long lossTime;
	public final long lastAckElicitingTime;
	public final int packetsTracked;

	/**
	 * Package-private, so only code in this package makes snapshots.
	 */
	SpaceState(long largestSent, long largestAcked, long lossTime, long lastAckElicitingTime, int packetsTracked) {
		this.largestSent = largestSent;
		this.largestAcked = largestAcked;
		this.lossTime = lossTime;
		this.lastAckElicitingTime = lastAckElicitingTime;
		this.packetsTracked = packetsTracked;
	}
}
