package DalveVo;

import java.sql.Types;

/**
 * STRING_AGG(text[, separator]): the texts that are not NULL joined in row order by the separator
 * (a comma when none is given); NULL when there is none.
 */
class StringAggFunction extends AggregateFunction {
    StringAggFunction(boolean hasSourceTable) {
        super("STRING_AGG", Types.VARCHAR, 1, 2, hasSourceTable);
    }

    @Override
    Object start() {
        // The state stays null until the first text that is not NULL, so finish gives NULL for
        // none.
        return null;
    }

    @Override
    Object add(Object state, Object value) {
        // A call with a separator passes both arguments as an array; a call without one passes
        // only the text.
        Object[] args = value instanceof Object[] ? (Object[]) value : new Object[] {value};
        String text = NumberConversion.asString(args[0], null);
        if (text == null) {
            return state;
        }
        // The separator is read for each row and goes before that row's text: rows a, b, c with
        // "-" give "a-b-c".
        String separator = args.length > 1 ? NumberConversion.asString(args[1], "") : ",";
        return state == null ? new StringBuilder(text) : ((StringBuilder) state).append(separator).append(text);
    }

    @Override
    Object finish(Object state) {
        return state == null ? null : state.toString();
    }
}
