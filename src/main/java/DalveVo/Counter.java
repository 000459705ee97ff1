package DalveVo;

import java.util.concurrent.atomic.LongAdder;

/**
 * A thread-safe counter that can be reset.
 */
class Counter extends LongAdder {
}
