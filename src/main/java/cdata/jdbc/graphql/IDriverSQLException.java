/*
 * Query contract over a wrapped driver exception, with lookups by error source, code or property,
 * formatted records, visiting and unwrapping.
 */
package cdata.jdbc.graphql;

import DalveVo.DriverException;

public interface IDriverSQLException {
	boolean containsErrorSource(String errorSource);
	
	int getErrorCodeFromSource(String errorSource);

	boolean containsErrorCode(int errorCode);

	String findErrorProperty(String propertyName);

	String formatErrorRecords();

	void visit(Object recordVisitor) throws Exception;

	// Provides access to the wrapped exception.
	DriverException unwrap();
}
