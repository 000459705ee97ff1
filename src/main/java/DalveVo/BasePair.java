package DalveVo;

/**
 * Two values and the kind of pair they form.
 */
class BasePair
{
  Object first;
  Object second;
  /**
   * Stays 0 until setKind is called.
   */
  int kind;

  BasePair(Object first, Object second)
  {
    this.first = first;
    this.second = second;
  }

  void setKind(int kind)
  {
    this.kind = kind;
  }
}
