package DalveVo;

/**
 * A sink of bytes.
 */
interface ByteWriter {
   /** Writes the first length bytes of data. */
   void write(byte[] data, int length);

   /** Flushes what is buffered. */
   void flush();

   /** Finishes the output, closing it when close is set. */
   void finish(boolean close);
}
