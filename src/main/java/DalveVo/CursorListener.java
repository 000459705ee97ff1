package DalveVo;

/**
 * Listens to the internal cursors of a result.
 */
public interface CursorListener {
}
