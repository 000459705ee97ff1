package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * EXEC procedure [@]name = value, ... and {call procedure(value, ...)}: the arguments by name, or
 * by position where the name is null.
 */
class ExecStatement extends SqlStatement {
    private final String procedure;
    private final List<String> names;
    private final NodeList<Owner> values;

    ExecStatement(String procedure, List<String> names, NodeList<Owner> values) {
        this.procedure = procedure;
        this.names = names;
        this.values = values;
    }

    String getProcedure() {
        return procedure;
    }

    /** The argument names as written (with a leading @ where there was one); null for a value by position. */
    List<String> getNames() {
        return names;
    }

    NodeList<Owner> getValues() {
        return values;
    }

    @Override
    public String getName() {
        return "EXEC";
    }

    @Override
    public List<Node> getChildren() {
        // A copy: changing the returned list leaves the arguments as they are.
        return new ArrayList<>(values);
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        // Replaced in place, so each value stays at the index of its name.
        values.replaceAll(v -> swap(v, child, replacement));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EXEC ").append(quote(procedure));
        for (int i = 0; i < values.size(); i++) {
            // names must be as long as values, index for index: names [@a, null] with values [1,
            // 2] write "@a = 1, 2".
            sb.append(i == 0 ? " " : ", ").append(names.get(i) == null ? "" : names.get(i) + " = ").append(values.get(i));
        }
        return sb.toString();
    }
}
