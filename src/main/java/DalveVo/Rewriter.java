package DalveVo;

/**
 * A rewrite rule for one syntax node: whether it applies, and the node that takes its place.
 */
interface Rewriter {
    boolean matches(Node node);

    Owner rewrite(Node node) throws Exception;
}
