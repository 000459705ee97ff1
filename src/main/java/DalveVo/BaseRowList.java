package DalveVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A list of rows read by index or by name. Subclasses tell how a row is named, how its fields
 * read, how rows compare, and the errors for a bad index or name.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseRowList implements Comparator {
	protected List items;

	@SuppressWarnings("unchecked")
	protected BaseRowList( Object[] rows) {
		// Copied, so sorting reorders this list and never the caller's array.
		items = new ArrayList( Arrays.asList( rows));
	}

	public int size() {
		return items.size();
	}

	/** The row at an index; an index out of range raises the index error. */
	public Object getAt( int index) throws MetadataException {
		// The subclass should throw here; if it returns, items.get throws
		// IndexOutOfBoundsException.
		if( index < 0 || index >= items.size())
			raiseIndexError( index);
		return items.get( index);
	}

	/** The first row whose name matches, ignoring case; no match raises the name error. */
	public Object findByName( String name) throws MetadataException {
		for( Object item : items)
		{
			// A null name never matches and ends in the name error.
			if( name != null && name.equalsIgnoreCase( columnNameOf( item)))
				return item;
		}
		raiseNameError( name);
		// Reached only when raiseNameError returns without throwing.
		return null;
	}

	/** Sorts the rows with compare. */
	@SuppressWarnings("unchecked")
	public void sort() {
		// This object is the comparator, so the order is whatever the subclass's compare gives.
		items.sort( this);
	}

	public String getValue( int index, String field) throws MetadataException {
		return getFieldValue( getAt( index), field);
	}

	public String getValueByName( String name, String field) throws MetadataException {
		return getFieldValue( findByName( name), field);
	}

	protected int compareStrings( String a, String b) {
		// Nulls sort first: null against "a" gives -1, and two nulls give 0.
		if( a == null || b == null)
			return a == null ? ( b == null ? 0 : -1) : 1;
		return a.compareToIgnoreCase( b);
	}

	protected abstract void raiseNameError( String name) throws MetadataException;

	protected abstract void raiseIndexError( int index) throws MetadataException;

	protected abstract String getFieldValue( Object item, String field);

	protected abstract String columnNameOf( Object item);

	@Override
	public abstract int compare( Object o1, Object o2);
}
