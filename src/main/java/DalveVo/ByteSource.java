package DalveVo;

import java.security.SecureRandom;

/**
 * Fresh random bytes.
 */
final class ByteSource {
    /**
     * One instance is shared by all callers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private ByteSource() {
    }

    /** Returns count bytes from a SecureRandom. */
    static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
