/*
 * Runs SQL against one JDBC connection for the metadata cache. createStatement turns the command
 * text into a JdbcStatement, which rewrites each unquoted @name as a ? placeholder and keeps the
 * names in order. openResultSet prepares that SQL, binds each name's value from the QueryContext
 * by position, and copies all rows into memory before the JDBC statement and result set close.
 * createResultSet runs a statement the same way with an empty context and a max-rows value of 0.
 */
package DalveVo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the driver's own statements on a JDBC database, the store of the metadata cache: the
 * statement's SQL text goes to the database with its @name parameters bound in order.
 */
class JdbcQueryFactory implements QueryFactory {
    /**
     * Shared by every statement this factory runs; nothing in this class closes it.
     */
    private final Connection database;

    JdbcQueryFactory(Connection database) {
        this.database = database;
    }

    /** A statement as SQL text for the database, with the names of its parameters in order. */
    private static final class JdbcStatement implements Statement2 {
        private final String text;
        private final String sql;
        private final List<ColumnInfo> parameters = new ArrayList<>();
        private final Map<String, Object> properties = new HashMap<>();
        /**
         * Stays -1 until an execution returns an update count instead of rows.
         */
        private int updateCount = -1;

        JdbcStatement(String text) {
            this.text = text;
            // A single quote toggles the quoted state, so an @ inside a string literal is copied
            // as is. Example: WHERE id = @id AND s = '@x' becomes WHERE id = ? AND s = '@x', with
            // the one parameter @id.
            StringBuilder sb = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\'') {
                    quoted = !quoted;
                }
                if (c == '@' && !quoted) {
                    int end = i + 1;
                    // The name runs over letters, digits and underscores and keeps its leading @;
                    // an @ followed by none of these gives the name @.
                    while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
                        end++;
                    }
                    parameters.add(new ColumnInfo(text.substring(i, end), null));
                    sb.append('?');
                    // Points at the last character of the name, so the loop's increment lands on
                    // the first character after it.
                    i = end - 1;
                } else {
                    sb.append(c);
                }
            }
            this.sql = sb.toString();
        }

        @Override
        public void close() {
        }

        @Override
        public List<ColumnInfo> getParameters() {
            return parameters;
        }

        @Override
        public int getUpdateCount() {
            return updateCount;
        }

        @Override
        public Binding[] getColumns() {
            // Always empty; the columns come with the result of openResultSet.
            return new Binding[0];
        }

        @Override
        public Map<String, Object> getProperties() {
            return properties;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    @Override
    public Statement2 createStatement(ResultSetRequest request) {
        return new JdbcStatement(request.getCommand().getText());
    }

    @Override
    public ResultSet2 openResultSet(Statement2 statement, QueryContext parameters, int maxRows) throws Exception {
        JdbcStatement st = (JdbcStatement) statement;
        // Each call prepares a new statement, and it is closed on return, so a JdbcStatement can
        // be run again.
        try (PreparedStatement ps = database.prepareStatement(st.sql)) {
            for (int i = 0; i < st.parameters.size(); i++) {
                // The i-th @name in the text is bound at JDBC index i + 1, so a name that appears
                // twice is bound at both places.
                ColumnInfo value = parameters.find(st.parameters.get(i).getName());
                if (value == null) {
                    throw new MetadataException("MetadataCache", "No value was given for the parameter " + st.parameters.get(i).getName() + ".");
                }
                ps.setObject(i + 1, value.getValue());
            }
            // In JDBC, 0 means no limit.
            ps.setMaxRows(maxRows);
            // execute returns false when the SQL yields an update count rather than rows; the
            // result is then an empty row list.
            if (!ps.execute()) {
                st.updateCount = ps.getUpdateCount();
                return new RowListResult(new Binding[0], new ArrayList<>());
            }
            try (ResultSet rs = ps.getResultSet()) {
                ResultSetMetaDataWrapper meta = new ResultSetMetaDataWrapper(rs.getMetaData());
                // JDBC numbers columns from 1, the bindings from 0.
                Binding[] columns = new Binding[meta.getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = new Binding(i, meta.getCatalogName(i + 1), meta.getSchemaName(i + 1), meta.getTableName(i + 1),
                            meta.getColumnLabel(i + 1), meta.getColumnType(i + 1), java.sql.Types.OTHER, meta.getColumnDisplaySize(i + 1),
                            meta.getPrecision(i + 1), meta.getScale(i + 1), meta.isAutoIncrement(i + 1), false, false,
                            meta.isNullable(i + 1) != ResultSetMetaData.columnNoNulls, meta.isReadOnly(i + 1), false,
                            meta.isAutoIncrement(i + 1), null, null, null);
                }
                // All rows are read here because the ResultSet closes when this block ends.
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return new RowListResult(columns, rows);
            }
        }
    }

    @Override
    public ResultSet2 createResultSet(Statement2 query, String text, int level) throws Exception {
        return openResultSet(query, new QueryContext(), 0);
    }
}
