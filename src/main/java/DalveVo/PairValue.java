package DalveVo;

public class PairValue extends BasePair
{
  /**
   * Create a PairValue instance
   *
   * @param key the first part of pair
   * @param value the second part of the pair
   */
  public PairValue(Object key, Object value)
  {
    // Kind 4 identifies a key/value pair to BasePair users.
    super(key, value);

    // set the pair kind
    setKind(4);
  }
}
