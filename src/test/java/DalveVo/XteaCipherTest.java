/*
 * Checks XteaCipher against a fixed expected block, and checks that decrypt undoes encrypt in
 * place on a buffer longer than one block.
 */
package DalveVo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HexFormat;
import org.junit.Test;

public class XteaCipherTest {

    @Test
    public void encryptsThePublishedVectorAndRoundTrips() {
        // Published XXTEA vector: all-zero 128-bit key, all-zero 64-bit block.
        XteaCipher cipher = new XteaCipher();
        // A 16-byte (128-bit) key; the 8-byte block is then encrypted in place.
        cipher.setKey(new byte[16]);
        byte[] block = new byte[8];
        cipher.encrypt(block);
        assertArrayEquals(HexFormat.of().parseHex("053704ab575d8c80"), block);

        byte[] key = new byte[16];
        // The key bytes run 3, 20, 37 and so on; at i = 15 the value 258 wraps to byte 2.
        for (int i = 0; i < 16; i++) key[i] = (byte) (i * 17 + 3);
        cipher.setKey(key);
        // These 20 bytes are five 32-bit words, more than one 8-byte block.
        byte[] plain = "twenty bytes of text".getBytes();
        byte[] data = plain.clone();
        cipher.encrypt(data);
        assertFalse(Arrays.equals(plain, data));
        cipher.decrypt(data);
        assertArrayEquals(plain, data);
    }
}
