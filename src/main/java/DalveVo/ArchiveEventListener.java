package DalveVo;

/**
 * Receives the data events of an archive component.
 */
public interface ArchiveEventListener {
  /**
   * length bytes were written for fileName, position bytes so far; data holds them when
   * WriteToProgressEvent is on, else it is empty.
   */
  void onData(String fileName, byte[] data, int length, long position);
}
