package DalveVo;

/**
 * Has no members; it only tags types as extension nodes.
 */
public interface ExtensionMarker extends ExtensionNode
{
    // Marker interface.
}
