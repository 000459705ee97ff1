/*
 * Turns an Owner node into an Expression, and may throw on failure.
 */
package DalveVo;

interface ExpressionConverter {
   Expression convert(Owner node) throws Exception;
}
