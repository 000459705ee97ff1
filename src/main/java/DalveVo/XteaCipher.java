/*
 * Encrypts and decrypts a byte array in place. loadKey turns sixteen key bytes into four ints.
 * encrypt and decrypt read the data as 32-bit words, mix every word with its neighbours over a
 * round count set by the word count, and write the words back. decrypt needs the same key and data
 * length that encrypt used, since both the round count and the word layout depend on them.
 */
package DalveVo;

// Block TEA (XXTEA) routines on big-endian 32-bit words.
public class XteaCipher extends BlockCipherBase {
    private static int readInt(byte[] data, int offset) {
        // Masks each shifted byte so that sign extension of negative bytes cannot spill into
        // higher bits.
        return data[offset] << 24 & -16777216 | data[offset + 1] << 16 & 16711680 | data[offset + 2] << 8 & '＀' | data[offset + 3] & 255;
    }

    private static void writeInt(int value, byte[] data, int offset) {
        data[offset] = (byte)(value >>> 24);
        data[offset + 1] = (byte)(value >>> 16);
        data[offset + 2] = (byte)(value >>> 8);
        data[offset + 3] = (byte)value;
    }

    static void loadKey(byte[] keyBytes, int[] key) {
        for(int index = 0; index < 4; ++index) {
            // keyBytes must hold at least sixteen bytes, and key at least four slots.
            key[index] = readInt(keyBytes, index * 4);
        }

    }

    static void encrypt(byte[] data, int[] key) {
        // Bytes beyond a multiple of four are neither read nor changed. Fewer than four bytes
        // leave wordCount at 0, and the division below then throws ArithmeticException.
        int wordCount = data.length >>> 2;
        // Fewer words get more rounds: 2 words give 52 / 2 + 6 = 32 rounds, and 8 words give 12.
        int rounds = 52 / wordCount + 6;
        int delta = -1640531527;
        int sum = 0;
        int[] words = new int[wordCount];

        for(int index = 0; index < words.length; ++index) {
            words[index] = readInt(data, index * 4);
        }

        int position = 0;
        int previous = words[wordCount - 1];
        int next = 0;

        while(rounds > 0) {
            // The sum climbs from zero and the mix is added: the forward (encrypting) direction.
            sum += delta;
            int keySelector = sum >>> 2 & 3;
            for(position = 0; position < wordCount - 1; ++position) {
                int following = words[position + 1];
                int mix = (previous >>> 5 ^ following << 2) + (following >>> 3 ^ previous << 4) ^ (sum ^ following) + (key[position & 3 ^ keySelector] ^ previous);
                words[position] += mix;
                previous = words[position];
            }

            next = words[0];
            // After the loop, position is wordCount - 1, so the last word's key index is built
            // from that position.
            int mix = (previous >>> 5 ^ next << 2) + (next >>> 3 ^ previous << 4) ^ (sum ^ next) + (key[position & 3 ^ keySelector] ^ previous);
            words[wordCount - 1] += mix;
            previous = words[wordCount - 1];
            --rounds;
        }

        for(int index = 0; index < wordCount; ++index) {
            writeInt(words[index], data, index * 4);
        }

    }

    /**
     * The inverse of encrypt: it starts at delta times rounds and undoes each round in reverse
     * order.
     */
    static void decrypt(byte[] data, int[] key) {
        int wordCount = data.length >>> 2;
        int rounds = 52 / wordCount + 6;
        int delta = -1640531527;
        // The multiplication wraps in int arithmetic. Because delta is odd, subtracting it once
        // per pass reaches exactly zero after rounds passes, matching encrypt.
        int sum = delta * rounds;
        int[] words = new int[wordCount];

        for(int index = 0; index < words.length; ++index) {
            words[index] = readInt(data, index * 4);
        }

        int position = 0;
        int next = words[0];
        int keySelector = 0;

        while(sum != 0) {
            keySelector = sum >>> 2 & 3;
            for(position = wordCount - 1; position > 0; --position) {
                int previous = words[position - 1];
                int mix = (previous >>> 5 ^ next << 2) + (next >>> 3 ^ previous << 4) ^ (sum ^ next) + (key[position & 3 ^ keySelector] ^ previous);
                words[position] -= mix;
                next = words[position];
            }

            int previous = words[wordCount - 1];
            // Here position is 0 after the loop, which selects the same key word that encrypt used
            // for the first word.
            int mix = (previous >>> 5 ^ next << 2) + (next >>> 3 ^ previous << 4) ^ (sum ^ next) + (key[position & 3 ^ keySelector] ^ previous);
            words[0] -= mix;
            next = words[0];
            sum -= delta;
        }

        for(int index = 0; index < wordCount; ++index) {
            writeInt(words[index], data, index * 4);
        }

    }
}
