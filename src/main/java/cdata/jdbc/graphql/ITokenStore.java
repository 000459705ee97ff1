package cdata.jdbc.graphql;

/**
 * Storage for OAuth tokens keyed by name, with a per-key lock around reading and writing.
 */
public interface ITokenStore {

	/**
	 * Read OAuth token from a token store.
	 *
	 * @param key
	 *            unique key name of token needs to be read by token store.
	 * @return the token
	 * @throws Exception
	 */
	public String readToken(String key) throws Exception;

	/**
	 * Write OAuth token to a token store.
	 *
	 * @param key
	 *            key name of token to be saved.
	 * @param token
	 *            token to be saved
	 * @throws Exception
	 */
	public void writeToken(String key, String token) throws Exception;

	/**
	 * Acquire lock from token store.
	 *
	 * @param waitMilliSeconds
	 *            the number of milliseconds to wait in case the lock cannot be
	 *            obtained immediately.
	 * @throws Exception
	 */
	public void acquireLock(String key, int waitMilliSeconds) throws Exception;

	/**
	 * Release the lock.
	 *
	 * @throws Exception
	 */
	public void releaseLock(String key) throws Exception;
}
