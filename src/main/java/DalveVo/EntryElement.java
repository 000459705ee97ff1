package DalveVo;

/**
 * One entry of an EntryList: the wrapper of an entry element.
 */
class io
{
  private final ElementNode node;

  io(ElementNode node)
  {
    this.node = node;
  }

  ElementNode getNode()
  {
    return node;
  }
}
