package DalveVo;

//******************************************************************************
//* TableNode - A table in the catalog tree, with its JDBC table type.
//******************************************************************************

class TableNode {

	/**
	 * The name is shown as the node's text in the catalog tree.
	 */
	private final String name, type;

	TableNode( String name, String type) {
		this.name = name;
		this.type = type;
	}

	/** The table type, such as "TABLE" or "VIEW". */
	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		// The catalog tree shows the table by its name.
		return name;
	}
}
