package DalveVo;

import java.sql.SQLException;

/**
 * The result of a stored procedure: its output values as one or more rows.
 */
public abstract class SPResultSetBase extends ResultSetBase {
    protected SPResultSetBase(ResultSet2 rows, ConnectionHandle connection) throws SQLException {
        super(rows, connection);
    }
}
