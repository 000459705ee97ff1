/*
 * Holds an ASN.1 INTEGER as a BigInteger, read from and written as two's-complement content bytes.
 */
package DalveVo;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * An ASN.1 INTEGER, under tag 0x02 or an implicit tag.
 */
class IntegerElement extends Block
{
    private BigInteger value = BigInteger.ZERO;

    public IntegerElement()
    {
        tag = 0x02;
    }

    public BigInteger getValue()
    {
        return value;
    }

    public void setValue(BigInteger value)
    {
        this.value = value;
    }

    @Override
    protected int decodeContent(byte[] data, int offset)
    {
        // Reads length bytes from offset as a signed big-endian number; 0x00 0x80 gives 128, while
        // 0x80 alone gives -128.
        value = new BigInteger(Arrays.copyOfRange(data, offset, offset + length));
        complete = true;
        return offset + length;
    }

    @Override
    public void encode(DerBuffer out) throws SendManagerException
    {
        DerBuffer element = new DerBuffer();
        // toByteArray gives the shortest two's-complement form, so 128 becomes 00 80. wrap then
        // applies the tag.
        element.write(value.toByteArray());
        element.wrap(tag);
        out.write(element.toByteArray());
    }
}
