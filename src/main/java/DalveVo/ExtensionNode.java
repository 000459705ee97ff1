package DalveVo;

/**
 * Marks types as extension nodes.
 */
public interface ExtensionNode
{
}
