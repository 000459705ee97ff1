package DalveVo;

import java.io.ByteArrayOutputStream;

/**
 * DER output: the bytes written, which wrap puts into an element.
 */
class DerBuffer
{
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void write(byte[] bytes)
    {
        out.writeBytes(bytes);
    }

    /**
     * Puts the identifier octets of tag and the definite length in front of what was written.
     */
    public void wrap(int tag)
    {
        byte[] content = out.toByteArray();
        out.reset();
        // Only the upper bytes of the tag that are not zero go out, highest first, so 0x9F20 is
        // written as 9F 20; the low byte is always written.
        for (int shift = 24; shift > 0; shift -= 8)
        {
            if ((tag >>> shift) != 0)
            {
                out.write(tag >>> shift);
            }
        }
        out.write(tag);
        if (content.length < 0x80)
        {
            out.write(content.length);
        }
        else
        {
            // The number of bytes the length needs: 300 has 23 leading zeros, so (39 - 23) / 8 = 2
            // and the length goes out as 82 01 2C.
            int octets = (39 - Integer.numberOfLeadingZeros(content.length)) / 8;
            out.write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--)
            {
                out.write(content.length >>> (8 * i));
            }
        }
        out.writeBytes(content);
    }

    public byte[] toByteArray()
    {
        return out.toByteArray();
    }
}
