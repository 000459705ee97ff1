/*
 * Indexed list whose items are read back by position as IntPair column entries.
 */
package DalveVo;

class ColumnList extends IndexedList 
{
	public IntPair getColumn( int index)
	{
		return (IntPair) items.get( index);
	}
}
