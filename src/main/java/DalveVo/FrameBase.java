package DalveVo;

/**
 * Base of the framed units (packets, queued writes) of the bundled components.
 */
abstract class FrameBase {
}
