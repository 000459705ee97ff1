package DalveVo;

/**
 * Base of the information records, which can be cloned.
 */
abstract class BaseInfo implements Cloneable
{
}
