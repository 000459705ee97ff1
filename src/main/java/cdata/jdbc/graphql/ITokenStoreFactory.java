/*
 * Factory contract that returns a token store for a given key.
 */
package cdata.jdbc.graphql;

public interface ITokenStoreFactory {

	public ITokenStore getStore(String key) throws Exception;
}
