/*
 * Keeps a Vector of EntryElement objects in step with the entry children of an ElementNode: each
 * add, remove, clear or set edits the tree, then the list. List index i maps to tree position i
 * plus the position of the first entry child.
 */
package DalveVo;

import java.util.Vector;

class EntryList
  extends Vector
  implements Cloneable
{
  ElementNode tree;

  EntryList(ElementNode tree)
  {
    this.tree = tree;
  }

  private int indexOfFirstEntry()
  {
    int index = 0;
    int size = tree.getChildCount();

    while ((index < size) && !(tree.getChild(index).getTagName().equals("entry")))
    {
      index++;
    }

    // With no entry child this gives 0; for children header, entry, entry it gives 1, so list
    // index 1 is tree position 2.
    return (index == size) ? 0 : index;
  }

  @Override
  public void add(int index, Object element)
  {
    int first = indexOfFirstEntry();
    tree.insertChild(((EntryElement)element).getNode(), first + index);
    super.add(index, element);
  }

  @Override
  public boolean add(Object o)
  {
    tree.appendChild(((EntryElement)o).getNode());
    return super.add(o);
  }

  @Override
  public void clear()
  {
    while (tree.findChild("entry") != null)
    {
      tree.removeChild("entry");
    }
    super.clear();
  }

  @Override
  public boolean remove(Object o)
  {
    tree.removeChildNode(((EntryElement)o).getNode());
    return super.remove(o);
  }

  @Override
  public Object remove(int index)
  {
    int first = indexOfFirstEntry();
    tree.removeChildAt(first + index);
    return super.remove(index);
  }

  @Override
  public Object set(int index, Object element)
  {
    Object oldValue = remove(index);
    add(index, element);
    return oldValue;
  }
}
