package DalveVo;

/**
 * The round-trip time estimate of a QUIC connection (RFC 9002 §5), kept in microseconds and
 * read in milliseconds.
 */
class RttEstimator {
	static final long GRANULARITY = 1000;         // kGranularity, 1 ms
	private long latestRtt;
	private long minRtt;
	private long smoothedRtt = 333000;            // kInitialRtt
	private long rttVar = 333000 / 2;
	private boolean sampled;

	/** Takes an RTT sample (ms) with the ack delay the peer reported (ms, already capped). */
	public void update(long latest, long ackDelay) {
		latestRtt = latest * 1000;
		if (!sampled) {
			sampled = true;
			minRtt = latestRtt;
			smoothedRtt = latestRtt;
			rttVar = latestRtt / 2;
			return;
		}
		minRtt = Math.min(minRtt, latestRtt);
		long adjusted = latestRtt >= minRtt + ackDelay * 1000 ? latestRtt - ackDelay * 1000 : latestRtt;
		rttVar = (3 * rttVar + Math.abs(smoothedRtt - adjusted)) / 4;
		smoothedRtt = (7 * smoothedRtt + adjusted) / 8;
	}

	/** The probe timeout before backoff, ms: smoothed_rtt + max(4 rttvar, granularity) + maxAckDelay. */
	public long getPtoDuration(long maxAckDelay) {
		return (smoothedRtt + Math.max(4 * rttVar, GRANULARITY)) / 1000 + maxAckDelay;
	}

	/** How long after a later packet is acknowledged an earlier one counts as lost, ms (§6.1.2). */
	public long getLossDelay() {
		long delay = Math.max(9 * Math.max(latestRtt, smoothedRtt) / 8, GRANULARITY);
		return (delay + 999) / 1000;
	}
}
