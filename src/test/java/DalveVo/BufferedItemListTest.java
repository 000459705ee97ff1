/*
 * Checks that BufferedItemList, after two ResultItems are added, merges their name/value pairs
 * into one ConnectionInfo on process(0) and is empty afterwards.
 */
package DalveVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BufferedItemListTest {
    /**
     * Builds a ResultItem from alternating names and values, so an odd count fails at nameValues[i
     * + 1].
     */
    private static ResultItem item(String... nameValues) {
        ConnectionInfo info = new ConnectionInfo();
        for (int i = 0; i < nameValues.length; i += 2) {
            info.addValue(nameValues[i], nameValues[i + 1]);
        }
        return new ResultItem(info);
    }

    /** process(0) concatenates the buffered items' attributes in order and makes the result the source. */
    @Test
    public void mergesWhatItBuffered() throws Exception {
        BufferedItemList list = new BufferedItemList();
        list.add(item("a", "1", "b", "2"));
        list.add(item("A", "3", "c", "4"));
        list.process(0, new SessionContext(null, null));
        ConnectionInfo merged = (ConnectionInfo) list.getSource();
        // Name A merges with a, so a is listed once ahead of b and c but holds two values, 1 then
        // 3, in the order the items were added.
        assertEquals("[a, b, c]", merged.getNames().toString());
        assertEquals(2, merged.getCount("a"));
        assertEquals("1,3,2,4", merged.getValue("a", 0) + "," + merged.getValue("a", 1) + "," + merged.getValue("b") + "," + merged.getValue("c"));
        assertTrue(list.isEmpty());
    }
}
