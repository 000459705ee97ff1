package DalveVo;

import java.util.List;

/**
 * A node of the engine's trees, syntax (Owner) or evaluable (Expression): it has a name and
 * children, and swaps a child for another when a rewrite replaces it.
 */
interface Node {
    /** The node's name: a column, function or table name, or the text of an operator node. */
    String getName();

    /** The child nodes, in order; null for a leaf. */
    List<Node> getChildren();

    /** Puts replacement where child was; leaves ignore it. */
    void onReplaced(Node child, Node replacement);

    /** Called when a visitor reaches this node, before its children. */
    default void onVisit(Visitor visitor) {
    }
}
