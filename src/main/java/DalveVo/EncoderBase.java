package DalveVo;

import java.util.Arrays;

/**
 * Base of the range encoders: the start value of the 11-bit probability models.
 */
public abstract class EncoderBase {
  // 1024 of 2048: a bit is as likely 0 as 1
  static final short PROB_INIT = 1024;

  /**
   * Fills every slot, so one array can be reset and reused whole.
   */
  static void initProbs(short[] probs) {
    Arrays.fill(probs, PROB_INIT);
  }
}
