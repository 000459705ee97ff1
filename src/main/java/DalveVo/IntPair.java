/*
 * Mutable package-private holder for two int values, with no behavior.
 */
package DalveVo;

class IntPair
{
  int first;
  int second;
}
