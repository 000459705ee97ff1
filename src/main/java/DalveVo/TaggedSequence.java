/*
 * Encodes and decodes a DER SEQUENCE (tag 0x30) that holds an INTEGER and two optional
 * context-specific integers tagged 0x80 and 0x81. encode builds the fields in a separate buffer,
 * wraps it with the sequence tag and writes its bytes out.
 */
package DalveVo;

class TaggedSequence extends Block
{
  IntegerElement integerField = new IntegerElement();
  IntegerElement taggedField128;
  IntegerElement taggedField129;

  public TaggedSequence()
  {
    tag = 0x30;
  }

  @Override
  public void encode(DerBuffer element) throws SendManagerException
  {
    DerBuffer payloadBuffer = new DerBuffer();

    integerField.encode(payloadBuffer);
    if (taggedField128 != null)
    {
      // 128 is 0x80, the tag decodeContent checks for, so the field can be read back.
      taggedField128.setTag(128);
      taggedField128.encode(payloadBuffer);
    }
    if (taggedField129 != null)
    {
      taggedField129.setTag(129);
      taggedField129.encode(payloadBuffer);
    }
    payloadBuffer.wrap(tag);

    element.write(payloadBuffer.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    // Each field is read only if data remains and the next tag matches, so absent optional fields
    // stay null.
    if (hasMoreData(data, offset) && peekTag(data, offset) == 0x02)
    {
      offset = integerField.decode(data, offset);
    }

    if (hasMoreData(data, offset) && peekTag(data, offset) == 0x80)
    {
      taggedField128 = new IntegerElement();
      taggedField128.setTag(128);
      offset = taggedField128.decode(data, offset);
    }

    if (hasMoreData(data, offset) && peekTag(data, offset) == 0x81)
    {
      taggedField129 = new IntegerElement();
      taggedField129.setTag(129);
      offset = taggedField129.decode(data, offset);
    }

    return finishDecode(data, offset);
  }
}
