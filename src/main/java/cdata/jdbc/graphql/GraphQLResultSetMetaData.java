package cdata.jdbc.graphql;

import DalveVo.Binding;
import DalveVo.QueryMetaData;
import DalveVo.ConnectionHandle;
import DalveVo.ResultSetMetaDataBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A object that can be used 
 * to get information about the types and properties of the columns
 * in a ResultSet object.
 */
public class GraphQLResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {

	/**
	 * The bindings array and query metadata are handed straight to the base class, which answers
	 * all column questions.
	 */
	GraphQLResultSetMetaData(ConnectionHandle conn, Binding[] bindings, QueryMetaData qmd) throws SQLException {
		super(conn, bindings, qmd);
	}
}
