package DalveVo;

import java.util.BitSet;

/**
 * The entries one save of ArchiveUpdater writes, by their index in its entry list.
 */
class UpdateHandler {
  private final ArchiveUpdater updater;
  private final BitSet included = new BitSet();

  public UpdateHandler(ArchiveUpdater updater) {
    this.updater = updater;
  }

  public ArchiveUpdater getUpdater() {
    return updater;
  }

  public void setIncluded(int index, boolean include) {
    included.set(index, include);
  }

  public void includeAll() {
    included.set(0, updater.getEntries().size());
  }

  public boolean isIncluded(int index) {
    return included.get(index);
  }

  /** Ends the selection: the progress total becomes the size of the included entries. */
  public void complete() {
    long total = 0;
    for (int i = included.nextSetBit(0); i >= 0; i = included.nextSetBit(i + 1)) {
      total += ( (ArchiveEntry) updater.getEntries().get(i)).getSize();
    }
    updater.progressTotal = total;
  }
}
