/*
 * Checks that EntryList, built over a feed ElementNode, keeps entry elements in the feed's DOM as
 * entries are added, inserted, replaced and removed. The feed's other children stay ahead of the
 * entries throughout. children renders the feed's children as tag name plus id attribute.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.junit.Test;

public class EntryListTest {
   /**
    * Joins each child's tag name with its id, so the entry with id n1 shows as entryn1, while
    * title and link have no id.
    */
   static String children(ElementNode feed) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < feed.getChildCount(); i++) {
         Element e = feed.getChild(i).getElement();
         sb.append(e.getTagName()).append(e.getAttribute("id")).append(' ');
      }
      return sb.toString().trim();
   }

   @Test
   public void addsAndRemovesEntryElements() throws Exception {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
         "<feed><title/>\n<link/></feed>".getBytes()));
      ElementNode feed = new ElementNode(doc.getDocumentElement());
      EntryList list = new EntryList(feed);
      EntryElement[] entries = new EntryElement[4];
      for (int i = 0; i < 4; i++) {
         Element e = doc.createElement("entry");
         e.setAttribute("id", "n" + i);
         entries[i] = new EntryElement(new ElementNode(e));
      }

      list.add(entries[0]);
      list.add(0, entries[1]); // before the first entry, after the other children
      assertEquals("title link entryn1 entryn0", children(feed));
      // Index 1 is the second entry, n0, which n2 replaces at its position.
      list.set(1, entries[2]);
      assertEquals("title link entryn1 entryn2", children(feed));
      assertEquals(entries[2], list.get(1));
      list.remove(entries[1]);
      assertEquals("title link entryn2", children(feed));
      // Index 0 now refers to n2, the only entry left.
      list.remove(0);
      assertEquals("title link", children(feed));
      assertTrue(list.isEmpty());

      list.add(entries[3]);
      // clear also takes the entries out of the feed's DOM, leaving title and link.
      list.clear();
      assertEquals("title link", children(feed));
   }
}
