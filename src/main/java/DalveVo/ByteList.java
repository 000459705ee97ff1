package DalveVo;

import java.util.Arrays;

/**
 * A growable list of bytes.
 */
class ByteList {
   private byte[] data = new byte[256];
   private int size;

   public void clear() {
      this.size = 0;
   }

   public int size() {
      return this.size;
   }

   /**
    * The backing array; the content starts at index 0.
    */
   public byte[] getData() {
      return this.data;
   }

   public void add(byte[] bytes, int length) {
      this.ensure(length);
      System.arraycopy(bytes, 0, this.data, this.size, length);
      this.size += length;
   }

   public void add(byte value) {
      this.ensure(1);
      this.data[this.size++] = value;
   }

   /**
    * Drops the first count bytes.
    */
   public void removeFirst(int count) {
      System.arraycopy(this.data, count, this.data, 0, this.size - count);
      this.size -= count;
   }

   private void ensure(int more) {
      if (this.size + more > this.data.length) {
         this.data = Arrays.copyOf(this.data, Math.max(this.data.length * 2, this.size + more));
      }
   }
}
