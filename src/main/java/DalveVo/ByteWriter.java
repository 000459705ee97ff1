package DalveVo;

/**
 * A sink of bytes.
 */
interface ByteWriter {
   /** Writes the first length bytes of data. */
   void c(byte[] data, int length);

   /** Flushes what is buffered. */
   void i();

   /** Finishes the output, closing it when close is set. */
   void c(boolean close);
}
