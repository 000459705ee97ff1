package DalveVo;

/**
 * How a value is written into the variables of a GraphQL request: as a JSON string, number or
 * boolean, and whether it is one more item of a list.
 */
final class VariableFlags {
    static final int STRING = 1;
    static final int INTEGER = 2;
    static final int NUMBER = 4;
    static final int BOOLEAN = 8;
    /** The value is added to a list at the path. */
    static final int LIST = 16;

    private VariableFlags() {
    }

    /** The flag that writes a value of a column of that java.sql.Types code. */
    static int forType(int sqlType) {
        switch (sqlType) {
            case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER: case java.sql.Types.BIGINT:
                return INTEGER;
            case java.sql.Types.REAL: case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE: case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC:
                return NUMBER;
            case java.sql.Types.BOOLEAN: case java.sql.Types.BIT:
                return BOOLEAN;
            default:
                return STRING;
        }
    }
}
