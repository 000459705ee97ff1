package DalveVo;

/**
 * Tests on syntax nodes that stand for a value given later.
 */
final class ReferenceUtil {
    private ReferenceUtil() {
    }

    /** Whether the node is a parameter reference. */
    static boolean isReference(Owner node) {
        // Only a ParameterRef counts; any other node, and null, gives false.
        return node instanceof ParameterRef;
    }
}
