package DalveVo;

import java.util.List;

/**
 * A node of the syntax tree the parser builds: statements, table references, select and order
 * items, and expressions (SqlExpression). toString gives the node back as SQL text.
 */
abstract class Owner implements Node {
    /** A typed reader of the value a literal holds; null for other nodes. */
    ValueReader getReader() {
        return null;
    }

    @Override
    public List<Node> getChildren() {
        return null;
    }

    @Override
    public void onReplaced(Node child, Node replacement) {
    }

    /** A name as SQL text: bracketed unless it is a plain identifier. */
    static String quote(String name) {
        return name.matches("[A-Za-z_][A-Za-z0-9_$#]*") ? name : "[" + name.replace("]", "]]") + "]";
    }

    /** Replacement if child is the given node, else child: the helper composite nodes swap with. */
    static <T> T swap(T current, Node child, Node replacement) {
        @SuppressWarnings("unchecked")
        T result = current == child ? (T) replacement : current;
        return result;
    }
}
