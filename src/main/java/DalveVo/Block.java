package DalveVo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * An ASN.1 element read from BER or DER input that may come in several pieces: each call of
 * decode takes what its piece holds and returns the offset after what it used, and the element is
 * complete once its header and content are read. Content of definite length is collected until
 * it is all there and then read by one call of decodeContent; content of indefinite length is
 * handed to decodeContent piece by piece, which finds its end. The raw content is kept, so that
 * encode writes the element again with a definite length.
 */
class Block
{
    /** The identifier octets, big-endian: 0x30, 0x80, or 0x1F8100 for a high tag number. */
    int tag;
    /**
     * Once set, decode returns at once without reading.
     */
    boolean complete;
    /** The count of identifier and length octets. */
    int headerLength;
    /** The content length; for indefinite length, the content read, end-of-contents included. */
    int length;
    boolean indefiniteLength;

    private boolean topLevel = true;
    private boolean headerDone;
    private int tagOctets;
    private boolean tagDone;
    /**
     * -1 until the first length octet is read; after that it counts the length octets still to
     * come.
     */
    private int lengthOctets = -1;
    private int contentEnd;
    private ByteArrayOutputStream content = new ByteArrayOutputStream();
    private Block nested;

    public void setTag(int tag)
    {
        this.tag = tag;
    }

    /**
     * A nested element may be the end-of-contents octets 00 00 of its parent; a top-level one not.
     */
    void setTopLevel(boolean topLevel)
    {
        this.topLevel = topLevel;
    }

    /**
     * Writes the element with its raw content.
     */
    public void encode(DerBuffer out) throws SendManagerException
    {
        byte[] raw = content.toByteArray();
        DerBuffer element = new DerBuffer();
        // Indefinite content ends with the end-of-contents octets 00 00; they are dropped, so wrap
        // writes a definite length. Raw content of 7 bytes gives 5.
        element.write(indefiniteLength ? Arrays.copyOf(raw, raw.length - 2) : raw);
        element.wrap(tag);
        out.write(element.toByteArray());
    }

    /**
     * Reads on from data[offset], where the header starts on the first call, and returns the
     * offset after the bytes used.
     */
    protected int decode(byte[] data, int offset)
    {
        if (complete)
        {
            return offset;
        }
        if (!headerDone)
        {
            offset = decodeHeader(data, offset);
            if (!headerDone)
            {
                return offset;
            }
            // A definite zero length is complete right after the header, and decodeContent is
            // never called for it.
            if (!indefiniteLength && length == 0)
            {
                complete = true;
                return offset;
            }
        }
        if (indefiniteLength)
        {
            int start = offset;
            // The end of indefinite content is not known yet, so decodeContent may read to the end
            // of this piece.
            contentEnd = data.length;
            offset = decodeContent(data, offset);
            // Only what decodeContent used is kept, so bytes of a following element after 00 00
            // are left to the caller.
            content.write(data, start, offset - start);
            if (complete)
            {
                // For indefinite length, length is all the content read, 00 00 included.
                length = content.size();
            }
            return offset;
        }
        // Takes only what the length still lacks, so a following element stays at offset: length
        // 10, 4 already held and 20 available takes 6.
        int count = Math.min(length - content.size(), data.length - offset);
        content.write(data, offset, count);
        offset += count;
        if (content.size() == length)
        {
            byte[] raw = content.toByteArray();
            contentEnd = raw.length;
            // Runs once, on the whole content.
            decodeContent(raw, 0);
            // A subclass that does not complete on its full content means the content is
            // malformed.
            if (!complete)
            {
                throw new SendManagerException(105, "Malformed content in element " + Integer.toHexString(tag) + ".");
            }
        }
        return offset;
    }

    private int decodeHeader(byte[] data, int offset)
    {
        while (offset < data.length && !headerDone)
        {
            int b = data[offset++] & 0xFF;
            headerLength++;
            if (!tagDone)
            {
                // All identifier octets are kept: 1F 81 00 gives 0x1F8100.
                tag = tagOctets == 0 ? b : tag << 8 | b;
                // Low bits 11111 announce further tag octets, of which the last has bit 8 clear.
                tagDone = ++tagOctets == 1 ? (b & 0x1F) != 0x1F : (b & 0x80) == 0;
                // Only four identifier octets fit in the int; a fourth with bit 8 set is refused.
                if (!tagDone && tagOctets == 4)
                {
                    throw new SendManagerException(105, "Tag number too large.");
                }
            }
            else if (lengthOctets < 0)
            {
                // 0x80 means indefinite, 0x81 to 0x84 give the count of length octets that follow,
                // and a byte below 0x80 is the length itself.
                indefiniteLength = b == 0x80;
                lengthOctets = b > 0x80 ? b & 0x7F : 0;
                length = b < 0x80 ? b : 0;
                headerDone = lengthOctets == 0;
                if (lengthOctets > 4)
                {
                    throw new SendManagerException(105, "Length too large.");
                }
            }
            else
            {
                length = length << 8 | b;
                headerDone = --lengthOctets == 0;
                // Four length octets whose top bit is set make the int negative, as 84 80 00 00 00
                // does.
                if (length < 0)
                {
                    throw new SendManagerException(105, "Length too large.");
                }
            }
        }
        // 00 00 is end-of-contents, allowed only as the last element inside an indefinite parent.
        if (headerDone && topLevel && tag == 0 && length == 0 && !indefiniteLength)
        {
            throw new SendManagerException(105, "End-of-contents octets outside an element.");
        }
        return offset;
    }

    /**
     * Reads the content. By default it is kept raw; content of indefinite length is read as nested
     * elements up to the end-of-contents octets.
     */
    protected int decodeContent(byte[] data, int offset)
    {
        if (!indefiniteLength)
        {
            complete = true;
            // Definite content is kept raw; the offset jumps to its end.
            return contentEnd;
        }
        while (!complete && offset < data.length)
        {
            if (nested == null)
            {
                nested = new Block();
                nested.setTopLevel(false);
            }
            offset = nested.decode(data, offset);
            if (!nested.complete)
            {
                // The piece ended inside the nested element; it is kept so the next call goes on
                // with it.
                break;
            }
            // Only end-of-contents has tag 0, two header octets and no content; it completes the
            // parent.
            complete = nested.tag == 0 && nested.headerLength == 2 && nested.length == 0;
            // The next element starts a fresh Block.
            nested = null;
        }
        return offset;
    }

    /**
     * Hook called by a parent once this element is complete.
     */
    void onComplete()
    {
    }

    /**
     * Whether content bytes remain at offset.
     */
    boolean hasMoreData(byte[] data, int offset)
    {
        // Bounded by both the content end and the piece, whichever comes first.
        return offset < Math.min(contentEnd, data.length);
    }

    /**
     * The first identifier octet at offset.
     */
    int peekTag(byte[] data, int offset)
    {
        return byteAt(data, offset);
    }

    int byteAt(byte[] data, int offset)
    {
        // Unsigned, 0 to 255.
        return data[offset] & 0xFF;
    }

    /**
     * Skips the content not read yet and marks the element complete.
     */
    int finishDecode(byte[] data, int offset)
    {
        complete = true;
        // Definite content skips to its end; indefinite content has no known end, so offset is
        // returned unchanged.
        return indefiniteLength ? offset : contentEnd;
    }
}
