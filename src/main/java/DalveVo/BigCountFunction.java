/*
 * Finishes a count by returning its running state unchanged as the result, with the BIGINT type.
 */
package DalveVo;

import java.sql.Types;

/**
 * COUNT_BIG: COUNT as a BIGINT.
 */
class BigCountFunction extends CountFunction {
    BigCountFunction(boolean hasSourceTable) {
        super("COUNT_BIG", Types.BIGINT, hasSourceTable);
    }

    @Override
    Object finish(Object state) {
        return state;
    }
}
