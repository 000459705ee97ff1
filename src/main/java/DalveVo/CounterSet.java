/*
 * Holds four counters that resetCounters clears together; clone is shallow, so a clone shares the
 * same Counter objects with the original.
 */
package DalveVo;

public class CounterSet implements Cloneable
{
  private Counter readCounter = new Counter();
  private Counter writeCounter = new Counter();
  private Counter errorCounter = new Counter();
  private Counter totalCounter = new Counter();

  public void resetCounters()
  {
    this.readCounter.reset();
    this.writeCounter.reset();
    this.errorCounter.reset();
    this.totalCounter.reset();
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
