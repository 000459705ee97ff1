package DalveVo;

//******************************************************************************
//* ViewNode - A view in the catalog tree.
//******************************************************************************

class ViewNode {

	private final String name;

	ViewNode( String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
