/*
 * Status entry for a node that starts with empty text fields, zero counts and status "Available.".
 * Two entries are equal when they refer to equal nodes, and an entry also equals a NodeHandle
 * equal to the node it holds.
 */
package DalveVo;

import java.util.Objects;

public class StatusInfo extends BaseInfo 
{
    public StatusInfo( SourceInfo source_)
    {
        node = null;
        label = "";
        description = "";
        count = 0;
        type = "";
        alias = "";
        flags = 0;
        status = "Available.";
        // source is cleared and then set from the argument, so the no-argument constructor leaves
        // it null.
        source = null;
        
        source = source_;
    }

    public StatusInfo()
    {
        this( null);
    }
    
    @Override
    public boolean equals( Object obj) {
        if( obj instanceof StatusInfo )
            return Objects.equals( node, ((StatusInfo)obj).node);

        else if( obj instanceof NodeHandle )
            return Objects.equals( node, obj);

        return false;
    }
    
    @Override
    public int hashCode() {
        // hashCode follows the node, as equals does.
        return Objects.hashCode( node);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    NodeHandle node;
    SourceInfo source;
    String label;
    String description;
    int count;
    String type;
    String alias;
    int flags;
    String status;
}
