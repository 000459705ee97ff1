package DalveVo;

/**
 * A walk of an ExpressionFilter over a statement, handed to each hook; the hooks keep what they
 * find in their filter.
 */
class FilterContext {
}
