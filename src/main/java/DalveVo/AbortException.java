package DalveVo;

/**
 * Ends a save that was interrupted; the archive is left as it was.
 */
public class AbortException extends ArchiveException {
  public AbortException() {
    // Code 0, the same code ArchiveException gives to errors it wraps.
    super(0, "The update was interrupted.");
  }
}
