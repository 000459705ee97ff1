/*
 * Callbacks that receive driver error details: the record level, then each record with its source,
 * code and properties.
 */
package cdata.jdbc.graphql;

import java.util.Map;

public interface IDriverExceptionVisitor {
	void exceptionInfo(String recordLevel) throws Exception;

	void nextRecordFromTop(String recordName, int recordIndexFromTop, String dataSource, String errorCode,
			Map<String, String> propMap) throws Exception;
}
