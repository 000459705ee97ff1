package DalveVo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XML element of the JDK DOM, seen through its child elements; indexes count child elements
 * only.
 */
class ElementNode
{
  /**
   * The wrapped DOM element is held as given; changes made through this wrapper change the
   * document.
   */
  private final Element element;

  ElementNode(Element element)
  {
    this.element = element;
  }

  Element getElement()
  {
    return element;
  }

  String getTagName()
  {
    return element.getTagName();
  }

  int getChildCount()
  {
    int count = 0;
    // Non-element nodes, such as whitespace text between tags, are not counted.
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element)
      {
        count++;
      }
    }
    return count;
  }

  /**
   * The child element at index, or null.
   */
  ElementNode getChild(int index)
  {
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      // The && lowers index on elements only; a negative index never reaches 0, so it gives null.
      if (n instanceof Element && index-- == 0)
      {
        return new ElementNode((Element) n);
      }
    }
    return null;
  }

  /**
   * Inserts child before the child element at index, or at the end when index is the count.
   */
  void insertChild(ElementNode child, int index)
  {
    ElementNode before = getChild(index);
    // With a null reference node insertBefore appends; any index at or past the count does so.
    element.insertBefore(child.element, before == null ? null : before.element);
  }

  void appendChild(ElementNode child)
  {
    element.appendChild(child.element);
  }

  /**
   * The first child element with the tag name, or null.
   */
  ElementNode findChild(String name)
  {
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && ((Element) n).getTagName().equals(name))
      {
        return new ElementNode((Element) n);
      }
    }
    return null;
  }

  /**
   * Removes the first child element with the tag name.
   */
  void removeChild(String name)
  {
    ElementNode child = findChild(name);
    if (child != null)
    {
      element.removeChild(child.element);
    }
  }

  void removeChildNode(ElementNode child)
  {
    element.removeChild(child.element);
  }

  void removeChildAt(int index)
  {
    // index must be below getChildCount(); otherwise getChild gives null and this throws
    // NullPointerException.
    element.removeChild(getChild(index).element);
  }
}
