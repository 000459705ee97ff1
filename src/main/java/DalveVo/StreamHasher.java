/*
 * Keeps three int states that each fed byte mixes through a CRC-32 update, a multiply-add step and
 * a second CRC update. reset loads fixed starting values and then feeds the seed; the no-argument
 * constructor leaves all three at zero. nextByte derives one byte from the low 16 bits of stateC
 * without changing any state.
 */
package DalveVo;

class StreamHasher {
   private int stateA = 0;
   private int stateB = 0;
   private int stateC = 0;

   public StreamHasher() {
   }

   public StreamHasher(byte[] seed) {
      this.reset(seed);
   }

   public void reset(byte[] seed) {
      this.stateA = 305419896;
      this.stateB = 591751049;
      this.stateC = 878082192;
      this.updateAll(seed);
   }

   public byte nextByte() {
      int value = this.stateC & '\uffff';
      value |= 2;
      int mask = value ^ 1;
      value *= mask;
      value >>= 8;
      return (byte)(value & 255);
   }

   public void update(byte value) {
      this.stateA = ChecksumUtil.updateCrc32(this.stateA, value);
      this.stateB += this.stateA & 255;
      this.stateB = this.stateB * 134775813 + 1;
      this.stateC = ChecksumUtil.updateCrc32(this.stateC, (byte)((this.stateB >> 24) & 255));
   }

   public void updateAll(byte[] data) {
      for(int i = 0; i < data.length; ++i) {
         this.update(data[i]);
      }

   }
}
