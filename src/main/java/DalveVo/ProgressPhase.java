package DalveVo;

/**
 * A phase of running a group of requests.
 */
public enum ProgressPhase {
    /**
     * SLICE marks one request of a group; CONCURRENT and SEQUENTIAL are the ways a group runs.
     */
    SLICE, CONCURRENT, SEQUENTIAL
}
