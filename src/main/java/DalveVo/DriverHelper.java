/*
 * Package-private subclass of Block that adds no members of its own.
 */
package DalveVo;

class DriverHelper extends Block 
{
}
