package DalveVo;

/**
 * Walks a tree of nodes and gives back its root, which may be a new node.
 */
interface Visitor {
    Node visit(Node root) throws Exception;
}
