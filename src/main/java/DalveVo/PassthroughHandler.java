package DalveVo;

/**
 *  PassthroughHandler.java - a handler that adds no behaviour of its own
 *  and is usable as a script extension.
 */
public class PassthroughHandler extends HandlerBase implements ScriptExtension {

}
