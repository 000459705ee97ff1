package DalveVo;

/**
 * The bytes and the characters a document took.
 */
record PhysicalSize(long bytes, long chars)
{
}
