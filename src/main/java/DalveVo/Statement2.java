package DalveVo;

import java.util.List;
import java.util.Map;

/**
 * A statement the SQL engine has parsed and planned, ready to be opened with parameter values.
 */
public interface Statement2 {
    /**
     * Closes the statement; any failure while closing is thrown to the caller.
     */
    void close() throws Exception;

    /** The parameters the statement uses: "?" as @1, @2, ... in order, @name as written. */
    List<ColumnInfo> getParameters();

    /** -1 for a query; the rows an INSERT added once it ran. */
    int getUpdateCount();

    /** The result columns of a query, known before it runs. */
    Binding[] getColumns() throws Exception;

    /** Properties the caller keeps with the statement. */
    Map<String, Object> getProperties();

    /** The SQL text of the statement. */
    String getText();
}
