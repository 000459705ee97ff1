package DalveVo;

/**
 * Consumes a range of bytes from a byte array.
 */
public interface ByteRangeConsumer {
	
	/**
	 * Called with a range of bytes to consume.
	 * 
	 * @param bytes
	 *            The byte array
	 * @param pos
	 *            The start of the range
	 * @param len
	 *            The length of the range
	 */
	void accept(byte[] bytes, int pos, int len);
}
