package DalveVo;

//******************************************************************************
//* SchemaNode - A schema in the catalog tree.
//******************************************************************************

class SchemaNode {

	private final String name;

	SchemaNode( String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
