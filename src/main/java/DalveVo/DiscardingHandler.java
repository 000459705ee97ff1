package DalveVo;

/**
 * The handler of a load whose data is not parsed (parsedata=false): the LazyParser only reads the
 * document through, and any event given to it is dropped.
 */
class DiscardingHandler implements JsonEventHandler
{
  DiscardingHandler(UriDataLoader loader)
  {
  }

  /**
   * Every value is dropped; the document is only read through.
   */
  @Override
  public void value(String path, String value)
  {
  }
}
