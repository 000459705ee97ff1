package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call: its name, its argument nodes and the SQL type it returns (-99 when not known).
 * CASE is a call named CASE with the arguments [operand or null, when1, then1, ..., else].
 */
class FunctionCall extends SqlExpression {
    private final String name;
    private final int dataType;
    private final NodeList<Owner> arguments;

    /**
     * -99 marks a return type that is not known.
     */
    FunctionCall(String name, NodeList arguments) {
        this(name, -99, arguments);
    }

    @SuppressWarnings("unchecked")
    FunctionCall(String name, int dataType, NodeList arguments) {
        this.name = name;
        this.dataType = dataType;
        // Null arguments become an empty list, so getArguments never returns null.
        this.arguments = arguments != null ? arguments : new NodeList<>();
    }

    @Override
    public String getName() {
        return name;
    }

    NodeList<Owner> getArguments() {
        return arguments;
    }

    int getDataType() {
        return dataType;
    }

    @Override
    public List<Node> getChildren() {
        // A copy: editing it does not change the call. Arguments change through onReplaced.
        return new ArrayList<>(arguments);
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
        arguments.replaceAll(a -> swap(a, child, replacement));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < arguments.size(); i++) {
            // An absent argument prints as NULL, so a CASE without operand reads CASE(NULL, when1,
            // then1, ...). FunctionCallExpression uses this text as its key.
            sb.append(i > 0 ? ", " : "").append(arguments.get(i) == null ? "NULL" : arguments.get(i));
        }
        return sb.append(')').toString();
    }
}
