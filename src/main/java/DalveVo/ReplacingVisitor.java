package DalveVo;

import java.util.Arrays;
import java.util.List;

/**
 * Walks a tree and rebuilds it: each node is first offered to the rules given (the first that
 * matches rewrites it, keeping its alias), then its children are visited and replaced in it where they changed.
 * Subclasses override replace to put their own node in place.
 */
class ReplacingVisitor implements Visitor {
    private final List<Rewriter> rules;

    ReplacingVisitor(Rewriter... rules) {
        this.rules = Arrays.asList(rules);
    }

    @Override
    public Node visit(Node root) throws Exception {
        return root == null ? null : replace(root);
    }

    protected Node replace(Node node) throws Exception {
        // Only the first matching rule applies. Its result is not offered to the rules again, but
        // its children are.
        for (Rewriter rule : rules) {
            if (rule.matches(node)) {
                Owner rewritten = rule.rewrite(node);
                // a rewritten select item keeps its alias
                if (node instanceof SqlExpression && rewritten instanceof SqlExpression && ((SqlExpression) rewritten).getAlias() == null) {
                    ((SqlExpression) rewritten).setAlias(((SqlExpression) node).getAlias());
                }
                node = rewritten;
                break;
            }
        }
        // onVisit sees the node after it was rewritten and before its children.
        node.onVisit(this);
        List<Node> children = node.getChildren();
        if (children != null) {
            for (Node child : children) {
                Node replacement = child == null ? null : replace(child);
                // Children are compared by identity, so onReplaced runs only for a child that a
                // rule rewrote. A null child stays null.
                if (replacement != child) {
                    node.onReplaced(child, replacement);
                }
            }
        }
        // The caller must use the returned node, since the root itself may have been rewritten.
        return node;
    }
}
