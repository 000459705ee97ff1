package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items reached by index.
 */
class IndexedList 
{
	/**
	 * Typed as Object, so items of any type can be held; an item's position is its index.
	 */
	List<Object> items = new ArrayList<Object>();
}
