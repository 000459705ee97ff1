/*
 * Declares an empty subclass of ResultBase; all behaviour comes from the base class.
 */
package DalveVo;

public class SharePointListResult extends ResultBase {
}
