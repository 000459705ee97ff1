/*
 * Builds a JTree holding a catalog, one schema and three table or view nodes, renders each row
 * with CatalogTreeRenderer, and checks which icon each row gets and that the component paints into
 * an image. A TableNode whose type is VIEW gets the view icon, as a ViewNode does.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class CatalogTreeRendererTest {
   @Test
   public void rendersCatalogTreeWithIcons() {
      // Headless mode lets the tree and its components be built and painted without a display.
      System.setProperty("java.awt.headless", "true");
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(new CatalogNode("GraphQL"));
      DefaultMutableTreeNode schema = new DefaultMutableTreeNode(new SchemaNode("GraphQL"));
      root.add(schema);
      schema.add(new DefaultMutableTreeNode(new TableNode("Books", "TABLE")));
      schema.add(new DefaultMutableTreeNode(new TableNode("BookSummary", "VIEW")));
      schema.add(new DefaultMutableTreeNode(new ViewNode("Authors")));
      JTree tree = new JTree(root);
      CatalogTreeRenderer renderer = new CatalogTreeRenderer();
      tree.setCellRenderer(renderer);
      // Row 1 is the schema. Expanding it makes the three leaves rows 2 to 4, so the five rows
      // match the five icon names.
      tree.expandRow(1);

      String[] icons = { "catalog", "schema", "table", "view", "view" };
      for (int row = 0; row < icons.length; row++) {
         Object node = tree.getPathForRow(row).getLastPathComponent();
         Component c = renderer.getTreeCellRendererComponent(tree, node, false, true, false, row, false);
         ImageIcon icon = (ImageIcon)renderer.getIcon();
         // The icon's description ends with its resource path, which shows which image the
         // renderer picked; each image is 16 pixels wide.
         assertTrue(icon.getDescription().endsWith("/resources/" + icons[row] + ".png"));
         assertEquals(16, icon.getIconWidth());
         // Sizing the component first gives paint an area to draw into.
         c.setSize(c.getPreferredSize());
         c.paint(new BufferedImage(200, 20, BufferedImage.TYPE_INT_ARGB).createGraphics());
      }
   }
}
