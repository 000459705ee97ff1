package cdata.jdbc.graphql;

import java.util.List;

/**
 * Interface definition to retrieve a schema.
 */
public interface ISchemaDefinition {

	List<String> listSchemas();

	/**
	 * Returns the schema text for a name taken from listSchemas().
	 */
	String getSchema(String schemaName) throws Exception;

}
