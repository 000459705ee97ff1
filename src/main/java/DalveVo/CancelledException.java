package DalveVo;

/**
 * Thrown where a cancelled task stops.
 */
public class CancelledException extends Exception {
    public CancelledException() {
        // A fixed message; no cause or detail is carried.
        super("The operation was cancelled.");
    }
}
