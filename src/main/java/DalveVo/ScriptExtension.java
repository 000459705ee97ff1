package DalveVo;

/**
 * Marks a class that scripts may load as an extension.
 */
public interface ScriptExtension {
}
