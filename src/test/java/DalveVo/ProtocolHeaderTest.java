/*
 * Checks that ProtocolHeader serializes to a NewSessionTicket-style body and parses back to the
 * same fields and bytes, and that a header built with false writes no bytes and reads none.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class ProtocolHeaderTest {
    @Test
    public void ticketRoundTripsWithLongNonce() {
        ProtocolHeader header = new ProtocolHeader(true);
        header.maxAge = 7200;
        header.version = 0x01020304;
        header.extra = new byte[200];
        Arrays.fill(header.extra, (byte) 0xA5);
        header.signature = new byte[] {1, 2, 3};
        header.setSequence(16384);
        byte[] body = header.serialize();
        // RFC 8446 §4.6.1: lifetime, age_add, nonce<0..255>, ticket<1..2^16-1>, extensions (early_data 42)
        assertEquals(4 + 4 + 1 + 200 + 2 + 3 + 2 + 8, body.length);
        // Offset 8 holds the one-byte length in front of extra, which is 200 here; one byte caps
        // it at 255.
        assertEquals(200, body[8] & 0xFF);
        // The last ten bytes are the extensions length 8, type 42, data length 4, then 0x00004000
        // big-endian, which is the 16384 passed to setSequence.
        assertArrayEquals(new byte[] {0, 8, 0, 42, 0, 4, 0, 0, 0x40, 0},
            Arrays.copyOfRange(body, body.length - 10, body.length));

        // Five leading bytes and one trailing byte make parse start at a nonzero offset and stop
        // short of the array's end.
        byte[] framed = new byte[5 + body.length + 1];
        System.arraycopy(body, 0, framed, 5, body.length);
        int[] offset = {5};
        ProtocolHeader read = new ProtocolHeader(true);
        read.parse(framed, offset);
        // parse advances the shared offset in place, past exactly the body.
        assertEquals(5 + body.length, offset[0]);
        assertEquals(7200, read.maxAge);
        assertEquals(0x01020304, read.version);
        assertArrayEquals(header.extra, read.extra);
        assertArrayEquals(header.signature, read.signature);
        assertArrayEquals(body, read.serialize());
    }

    @Test
    public void disabledHeaderTakesNoBytes() {
        ProtocolHeader header = new ProtocolHeader(false);
        assertEquals(0, header.serialize().length);
        int[] offset = {3};
        // A disabled header consumes nothing, so the offset stays at 3.
        header.parse(new byte[] {9, 9, 9, 9}, offset);
        assertEquals(3, offset[0]);
    }
}
