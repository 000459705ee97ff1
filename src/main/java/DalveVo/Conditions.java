package DalveVo;

import java.math.BigDecimal;

/**
 * Tests a value against a condition written as an operator (=, !=, <>, <, <=, >, >=; = when none)
 * and an operand. Both sides compare as numbers when both read as numbers, else as text ignoring
 * case; a NULL value is empty text.
 */
final class Conditions {
    /**
     * Two-character operators come first, so "<=5" reads as <= with 5, not < with "=5".
     */
    private static final String[] OPERATORS = {"<=", ">=", "!=", "<>", "=", "<", ">"};

    private Conditions() {
    }

    static boolean test(String value, String condition) {
        String operator = "=";
        String operand = condition == null ? "" : condition;
        for (String op : OPERATORS) {
            if (operand.startsWith(op)) {
                operator = op;
                operand = operand.substring(op.length()).trim();
                break;
            }
        }
        String text = value == null ? "" : value;
        int c;
        try {
            // Example: value "10" against ">9" compares as numbers, 10 > 9 is true, where as text
            // "10" sorts before "9".
            c = new BigDecimal(text.trim()).compareTo(new BigDecimal(operand));
        } catch (NumberFormatException e) {
            // Anything not numeric on either side, empty text included, compares as text ignoring
            // case.
            c = text.compareToIgnoreCase(operand);
        }
        switch (operator) {
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "!=": case "<>": return c != 0;
            default: return c == 0;
        }
    }
}
