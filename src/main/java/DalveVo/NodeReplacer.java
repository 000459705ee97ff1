/*
 * Visitor that swaps one node, matched by identity rather than equals, for a replacement and
 * leaves every other node to the base visitor.
 */
package DalveVo;

public class NodeReplacer extends ReplacingVisitor
{
	private final Node original;
	private final Node replacement;
	
	public NodeReplacer( Node original, Node replacement)
	{
		this.original = original;
		this.replacement = replacement;
	}
	
	@Override
	protected Node replace( Node node) throws Exception
	{
		if( node == original)
			return replacement;
		
		return super.replace( node);
	}
}
