/*
 * Declares no members of its own and only extends FunctionBase.
 */
package DalveVo;

public class MathFunctionBase extends FunctionBase
{
}
