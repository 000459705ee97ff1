/*
 * Result set for stored procedure results that adds nothing of its own; the underlying result and
 * connection handle go to its base.
 */
package cdata.jdbc.graphql;

import DalveVo.ConnectionHandle;
import DalveVo.SPResultSetBase;
import DalveVo.ResultSet2;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A result set for stored procedure results.
 */
public class GraphQLSPResultSet extends SPResultSetBase implements ResultSet {

	GraphQLSPResultSet(ResultSet2 resultSet, ConnectionHandle connection) throws SQLException {
		super(resultSet, connection);
	}

}
