/*
 * Collects ResultItem values through add and, when process runs, merges them with an ItemCombiner
 * in the given mode into one item whose source becomes this list's own source, then empties the
 * buffer. clear drops both the pending items and the source, and isEmpty looks only at the pending
 * items.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  BufferedItemList.java - buffers items and combines them into a single
 *  source when processed.
 */
public class BufferedItemList extends ItemSource {
    
    private List<ResultItem> items = new ArrayList<ResultItem>();

    public BufferedItemList() {
        super(null);
    }

    public void process(int mode, SessionContext rctx) throws Exception {
        // Combine the buffered items into one
        ItemCombiner processor = new ItemCombiner(rctx);
        ResultItem combined = processor.combine(items, mode);
        items.clear();
        super.setSource(combined.getSource());
    }
    
    @Override
    protected ItemSource copy() {
        BufferedItemList clone = new BufferedItemList();
        Iterator<ResultItem> it = items.iterator();
        while (it.hasNext()) {
            // The new list receives the same ResultItem references, not copies, and its own source
            // starts out null.
            clone.items.add(it.next());
        }
        return clone;
    }

    @Override
    protected void clear() {
        items.clear();
        super.setSource(null);        
    }

    @Override
    public boolean isEmpty() {
        return (items.size() == 0);
    }

    @Override
    public void add(Object value) {
        items.add((ResultItem)value);
    }
    
}
