package DalveVo;

/**
 * One entry of an EntryList: the wrapper of an entry element.
 */
class EntryElement
{
  private final ElementNode node;

  EntryElement(ElementNode node)
  {
    // The node is held as given; changes through it change the same DOM element.
    this.node = node;
  }

  ElementNode getNode()
  {
    return node;
  }
}
