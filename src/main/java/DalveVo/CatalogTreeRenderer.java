/*
 * Tree cell renderer that chooses a catalog, schema, table or view icon from the node's user
 * object; any other value keeps the superclass's label and icon.
 */
package DalveVo;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

//******************************************************************************
//* CatalogTreeRenderer - A renderer for the catalog tree.
//******************************************************************************

class CatalogTreeRenderer extends DefaultTreeCellRenderer {

	/**
	 * Each icon is loaded on first use and then reused for every later cell painted by this
	 * renderer.
	 */
	private ImageIcon catalogIcon, schemaIcon, tableIcon, viewIcon;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
												  boolean selected, boolean expanded, boolean leaf, int row,
												  boolean hasFocus) {
		// The superclass sets the text, colours and default icon first, so only the icon is
		// overridden below.
		super.getTreeCellRendererComponent( tree, value, selected,
			expanded, leaf, row, hasFocus);
		if( value instanceof DefaultMutableTreeNode ) {
			Object obj = ((DefaultMutableTreeNode)value).getUserObject();
			if ( obj instanceof CatalogNode ) {
				if (catalogIcon == null) {
					catalogIcon = IconLoader.loadIcon( "/resources/catalog.png");
				}
				setIcon( catalogIcon );
			} else if ( obj instanceof SchemaNode ) {
				if (schemaIcon == null) {
					schemaIcon = IconLoader.loadIcon( "/resources/schema.png");
				}
				setIcon( schemaIcon );
			} else if ( obj instanceof TableNode ) {
				if (tableIcon == null) {
					tableIcon = IconLoader.loadIcon( "/resources/table.png");
				}
				if (viewIcon == null) {
					viewIcon = IconLoader.loadIcon("/resources/view.png");
				}
				// A TableNode whose type is TABLE, in any case, gets the table icon. Any other
				// type gets the view icon, which is why both icons are loaded here.
				if (((TableNode) obj).getType().equalsIgnoreCase("TABLE"))
					setIcon( tableIcon );
				else
					setIcon( viewIcon );
			} else if ( obj instanceof ViewNode ) {
				if (viewIcon == null) {
					viewIcon = IconLoader.loadIcon("/resources/view.png");
				}
				setIcon( viewIcon );
			}
		}
		return this;
	}

}
