/*
 * Checks that MatchEncoder.compress produces an LZMA2 stream that the xz library decodes back to
 * the exact input, and that this mixed input shrinks to under two thirds of its size.
 */
package DalveVo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import org.junit.Test;
import org.tukaani.xz.LZMA2InputStream;

public class OptimalMatchFinderTest {

    @Test
    public void lzmaOutputDecodesToTheInput() throws Exception {
        // Text that compresses well, then random bytes that do not, so the stream holds several
        // chunks, compressed and stored.
        Random random = new Random(15);
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        for (int i = 0; i < 30000; i++) {
            input.write(("row " + random.nextInt(500) + " of the table; ").getBytes());
        }
        byte[] noise = new byte[150000];
        random.nextBytes(noise);
        input.write(noise);
        byte[] data = input.toByteArray();

        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        MatchEncoder.compress(data, 1 << 20, packed);
        assertTrue(packed.size() < data.length * 2 / 3);
        // The decoder gets the same 1 << 20 that compress was given, as its dictionary size.
        try (LZMA2InputStream in = new LZMA2InputStream(new ByteArrayInputStream(packed.toByteArray()), 1 << 20)) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}
