package DalveVo;

/**
 * Base of the result types of the bundled components.
 */
public class ResultBase {
}
