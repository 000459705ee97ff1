/*
 * Exposes JDBC ParameterMetaData for prepared statements by handing a column info list and a query
 * context to a shared base class.
 */
package cdata.jdbc.graphql;

import DalveVo.ColumnInfo;
import DalveVo.QueryContext;
import DalveVo.ParameterMetaDataBase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

public class GraphQLPreparedParameterMetaData extends ParameterMetaDataBase implements ParameterMetaData {

	public GraphQLPreparedParameterMetaData(List<ColumnInfo> list, QueryContext values) throws SQLException {
		super(list, values);
	}

}
