package cdata.jdbc.graphql;

import DalveVo.ConnectionHandle;
import DalveVo.ResultSetBase;
import DalveVo.ResultSet2;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table of data representing a {@link GraphQLStatement} result.
 */
public class GraphQLResultSet extends ResultSetBase implements ResultSet {

	/**
	 * Wraps a ResultSet2 together with its connection handle; all row access is inherited from the
	 * base class.
	 */
	GraphQLResultSet(ResultSet2 resultSet, ConnectionHandle connection) throws SQLException {
		super(resultSet, connection);
	}
}
