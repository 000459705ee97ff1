package DalveVo;

/**
 * A node that stands for the values of a sub-query: the sub-query itself, or the values it gave
 * when it was evaluated.
 */
interface ValueNode {
    /** How many values it holds; -99 while it holds none because it was not evaluated. */
    int getSize();

    /** 0 when both stand for the same values; another number orders them. */
    int compareWith(ValueNode other, ResolveContext context);
}
