package DalveVo;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer of component state that can be reset.
 */
class StateBuffers extends ByteArrayOutputStream {
}
