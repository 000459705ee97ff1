/*
 * Holds one catalog's name for the catalog tree; the node's text form, from toString, is just that
 * name.
 */
package DalveVo;

//******************************************************************************
//* CatalogNode - A catalog in the catalog tree.
//******************************************************************************

class CatalogNode {

	private final String name;

	CatalogNode( String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
