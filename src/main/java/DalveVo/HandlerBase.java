package DalveVo;

/**
 *  HandlerBase.java - base of the handlers.
 */
class HandlerBase {
}
