package cdata.jdbc.graphql;

import java.util.Map;

/**
 * Use to refresh OAuth Token.
 */
public interface IOAuthTokenRefresh {

	/**
	 * Receives the current OAuth parameters and returns the refreshed set as a map.
	 */
	Map<String, String> refreshToken(Map<String, String> parameters) throws Exception;
}
