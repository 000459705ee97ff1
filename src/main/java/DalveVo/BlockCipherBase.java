package DalveVo;

/**
 * Base of the block ciphers: holds a 128-bit key and encrypts or decrypts data in place with
 * XXTEA.
 */
public class BlockCipherBase {
    private final int[] key = new int[4];

    /**
     * Sets the key from 16 bytes, read as four big-endian words.
     */
    public void setKey(byte[] keyBytes) {
        XteaCipher.loadKey(keyBytes, key);
    }

    /**
     * Encrypts data in place; it needs at least 8 bytes, and trailing bytes beyond a multiple of
     * four are left as they are.
     */
    public void encrypt(byte[] data) {
        // Works on the caller's array; keep a copy when the plaintext is still needed.
        XteaCipher.encrypt(data, key);
    }

    /**
     * Decrypts data that encrypt gave.
     */
    public void decrypt(byte[] data) {
        XteaCipher.decrypt(data, key);
    }
}
