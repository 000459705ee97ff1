/*
 * Decodes a constructed block whose content is a run of child blocks, each made by the subclass's
 * createChild. Decoding can stop when the data runs out and resume on a later call, continuing the
 * last unfinished child.
 */
package DalveVo;

import java.util.Vector;

abstract class ContainerBlock extends Block
{
    private int consumed = 0;
    Vector children = new Vector();

    public ContainerBlock()
    {
        tag=49;
    }

    public void addChild(Block child)
    {
        children.add(child);
    }

    public int childCount()
    {
        return children.size();
    }

    public Block getChild(int index)
    {
        return (Block)children.get(index);
    }

    @Override
    protected int decodeContent(byte[] data,int offset)
    {
        while(!complete){
            int  childCount = children.size();
            Block c = null;
            
            // Continue a child left unfinished by an earlier call rather than starting a new one.
            if(childCount > 0 && !getChild(childCount - 1).complete){
                c = getChild(childCount -1);
            }else{
                c = createChild();
                children.add(c);
            }

            c.setTopLevel(false);

            offset = c.decode(data,offset);
            // The data ran out mid-child, so return and wait for more bytes.
            if(!c.complete){
                break;
            }
            c.onComplete();
            offset = checkEnd(c.headerLength + c.length,data,offset);
        }
        return offset;
    }

    protected abstract Block createChild();

    protected int checkEnd(int value,byte[] data,int offset)
    {
        // With a definite length, the block completes once the finished children's header and
        // content bytes add up to length.
        consumed += value;
        if(indefiniteLength)                    
        {
            // Two zero bytes end an indefinite-length content
            if(data.length <= offset + 1 || byteAt(data,offset) != 0 || byteAt(data,offset + 1) != 0){
            } else{
                offset += 2;
                complete = true;
            }
        }else if(consumed >= length)
        {
            complete = true;
        }
        return offset;
    }
}
