package DalveVo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The LZMA symbol coder under a match finder: the state machine, literal, length and distance
 * coding with their probability models, and the LZMA2 chunks they are written in. A subclass
 * picks each next symbol.
 */
abstract class MatchEncoder {
    private static final int STATES = 12;
    private static final int LIT_STATES = 7;
    private static final int POS_STATES_MAX = 16;
    private static final int MATCH_LEN_MIN = 2;
    private static final int DIST_STATES = 4;
    private static final int DIST_MODEL_START = 4;
    private static final int DIST_MODEL_END = 14;
    private static final int ALIGN_BITS = 4;
    // An LZMA2 chunk holds at most 2 MiB of data and 64 KiB of compressed bytes.
    private static final int UNCOMPRESSED_LIMIT = (2 << 20) - 273;
    private static final int COMPRESSED_LIMIT = (64 << 10) - 26;
    private static final int CHUNK_MAX = 64 << 10;

    private final RangeEncoder rc;
    private final int lc;
    private final int literalPosMask;
    private final int posMask;
    private final int props;

    // Bytes the match finder has passed beyond the next byte to encode; -1 when none.
    int lookAhead = -1;
    // -1 for a literal, 0 to 3 for a repeat distance, or distance + 4
    int backChoice = 0;
    final LzWindow window;
    final int[] repDistances = new int[4];
    final int niceLength;

    private int state;
    private int uncompressedSize = 0;
    private boolean dictResetNeeded = true;
    private boolean propsNeeded = true;
    private boolean stateResetNeeded = false;
    private final short[][] isMatch = new short[STATES][POS_STATES_MAX];
    private final short[] isRep = new short[STATES];
    private final short[] isRep0 = new short[STATES];
    private final short[] isRep1 = new short[STATES];
    private final short[] isRep2 = new short[STATES];
    private final short[][] isRep0Long = new short[STATES][POS_STATES_MAX];
    private final short[][] distSlots = new short[DIST_STATES][64];
    private final short[][] distSpecial = new short[DIST_MODEL_END - DIST_MODEL_START][];
    private final short[] distAlign = new short[1 << ALIGN_BITS];
    private final short[][] literals;
    // Length models: [0] the two choice bits, [1..16] low and [17..32] mid trees per position state, [33] high.
    private final short[][] matchLengths = new short[34][];
    private final short[][] repLengths = new short[34][];

    /**
     * lc, lp and pb are the literal context, literal position and position bits; the window was
     * made with dictSize.
     */
    MatchEncoder(RangeEncoder rc, LzWindow lz, int lc, int lp, int pb, int dictSize, int niceLen) {
        this.rc = rc;
        this.window = lz;
        this.lc = lc;
        this.literalPosMask = (1 << lp) - 1;
        this.posMask = (1 << pb) - 1;
        // The LZMA properties byte; lc 3, lp 0, pb 2 give (2 * 5 + 0) * 9 + 3 = 93.
        this.props = (pb * 5 + lp) * 9 + lc;
        this.niceLength = niceLen;
        for (int i = 0; i < distSpecial.length; ++i) {
            // Slot i + 4 has (i >>> 1) + 1 footer bits, so slot 4 gets 2 probabilities and slot 13
            // gets 32.
            distSpecial[i] = new short[1 << (i >>> 1) + 1];
        }
        literals = new short[1 << lc + lp][0x300];
        for (short[][] lengths : new short[][][] {matchLengths, repLengths}) {
            lengths[0] = new short[2];
            for (int i = 1; i < 33; ++i) {
                lengths[i] = new short[8];
            }
            lengths[33] = new short[256];
        }
        reset();
    }

    /**
     * Compresses data into a raw LZMA2 stream (lc 3, lp 0, pb 2), as xz's LZMA2InputStream reads
     * it with the same dictionary size.
     */
    static void compress(byte[] data, int dictSize, OutputStream out) throws IOException {
        MatchEncoder encoder = new OptimalMatchFinder(new RangeEncoder(CHUNK_MAX), 3, 0, 2, dictSize, 0, 128, LzWindow.HC4, 0);
        // Bytes handed to the window but not yet written in a chunk; the final loop drains them to
        // zero.
        int pending = 0;
        for (int off = 0; off < data.length; ) {
            int used = encoder.window.fillWindow(data, off, data.length - off);
            off += used;
            pending += used;
            // True only when a chunk limit was reached; otherwise the window needs more input
            // first.
            if (encoder.encodeChunk()) {
                pending -= encoder.writeChunk(out);
            }
        }
        encoder.window.setFinishing();
        while (pending > 0) {
            encoder.encodeChunk();
            pending -= encoder.writeChunk(out);
        }
        // A 0x00 control byte ends the LZMA2 stream.
        out.write(0x00);
    }

    /**
     * Returns the length of the next symbol and sets backChoice.
     */
    abstract int findNextSymbol();

    MatchList findMatches() {
        ++lookAhead;
        return window.getMatches();
    }

    void skip(int n) {
        lookAhead += n;
        window.skip(n);
    }

    // Starts the models afresh; bytes already looked ahead at are counted as part of this chunk.
    private void reset() {
        state = 0;
        java.util.Arrays.fill(repDistances, 0);
        for (short[][] group : new short[][][] {isMatch, isRep0Long, distSlots, distSpecial, literals, matchLengths, repLengths,
                                                 {isRep, isRep0, isRep1, isRep2, distAlign}}) {
            for (short[] probs : group) {
                EncoderBase.initProbs(probs);
            }
        }
        uncompressedSize += lookAhead + 1;
        lookAhead = -1;
    }

    // Encodes symbols until a chunk limit is reached (true) or the window runs out of data (false).
    private boolean encodeChunk() {
        if (!window.isStarted()) {
            if (!window.hasEnoughData(0)) {
                return false;
            }
            // The very first symbol is a literal with no previous byte.
            skip(1);
            rc.encodeBit(isMatch[0], 0, 0);
            encodeLiteral(literals[0]);
            --lookAhead;
            ++uncompressedSize;
        }
        while (uncompressedSize <= UNCOMPRESSED_LIMIT && rc.getProcessedSize() <= COMPRESSED_LIMIT) {
            if (!window.hasEnoughData(lookAhead + 1)) {
                return false;
            }
            int len = findNextSymbol();
            // Position state of the symbol's first byte, which lies lookAhead bytes behind the
            // window position.
            int posState = (window.getPos() - lookAhead) & posMask;
            if (backChoice == -1) {
                rc.encodeBit(isMatch[state], posState, 0);
                int previous = window.getByte(1 + lookAhead);
                int pos = window.getPos() - lookAhead;
                // The top lc bits of the previous byte plus the low lp position bits pick the
                // coder: with lc 3 and lp 0, a previous byte of 0xE1 picks coder 7.
                encodeLiteral(literals[(previous >> 8 - lc) + ((pos & literalPosMask) << lc)]);
            } else {
                rc.encodeBit(isMatch[state], posState, 1);
                rc.encodeBit(isRep, state, backChoice < 4 ? 1 : 0);
                if (backChoice < 4) {
                    encodeRepMatch(backChoice, len, posState);
                } else {
                    encodeMatch(backChoice - 4, len, posState);
                }
            }
            lookAhead -= len;
            uncompressedSize += len;
        }
        return true;
    }

    private void encodeLiteral(short[] probs) {
        int symbol = window.getByte(lookAhead) | 0x100;
        if (state < LIT_STATES) {
            do {
                rc.encodeBit(probs, symbol >>> 8, (symbol >>> 7) & 1);
                symbol <<= 1;
            } while (symbol < 0x10000);
        } else {
            // After a match the byte at the last distance guides the models until a bit differs.
            int matchByte = window.getByte(repDistances[0] + 1 + lookAhead);
            int offset = 0x100;
            do {
                matchByte <<= 1;
                rc.encodeBit(probs, offset + (matchByte & offset) + (symbol >>> 8), (symbol >>> 7) & 1);
                symbol <<= 1;
                offset &= ~(matchByte ^ symbol);
            } while (symbol < 0x10000);
        }
        // States 0 to 3 go to 0, states 4 to 9 drop by 3, and states 10 and 11 drop by 6.
        state = state <= 3 ? 0 : state <= 9 ? state - 3 : state - 6;
    }

    private void encodeMatch(int dist, int len, int posState) {
        state = state < LIT_STATES ? 7 : 10;
        encodeLength(matchLengths, len, posState);
        // Twice the top bit's index plus the bit below it: dist 6 (binary 110) is slot 5.
        int slot = dist < DIST_MODEL_START ? dist
            : (31 - Integer.numberOfLeadingZeros(dist) << 1) + (dist >>> 30 - Integer.numberOfLeadingZeros(dist) & 1);
        rc.encodeBitTree(distSlots[Math.min(len - MATCH_LEN_MIN, DIST_STATES - 1)], slot);
        if (slot >= DIST_MODEL_START) {
            int footerBits = (slot >>> 1) - 1;
            // Offset from the slot's base: dist 6 in slot 5 has base 3 << 1 = 6, leaving 0.
            int reduced = dist - ((2 | (slot & 1)) << footerBits);
            if (slot < DIST_MODEL_END) {
                rc.encodeReverseBitTree(distSpecial[slot - DIST_MODEL_START], reduced);
            } else {
                rc.encodeDirectBits(reduced >>> ALIGN_BITS, footerBits - ALIGN_BITS);
                rc.encodeReverseBitTree(distAlign, reduced & (1 << ALIGN_BITS) - 1);
            }
        }
        System.arraycopy(repDistances, 0, repDistances, 1, 3);
        repDistances[0] = dist;
    }

    private void encodeRepMatch(int rep, int len, int posState) {
        if (rep == 0) {
            rc.encodeBit(isRep0, state, 0);
            // A 0 here is a one-byte repeat at rep 0, with no length coded.
            rc.encodeBit(isRep0Long[state], posState, len == 1 ? 0 : 1);
        } else {
            int dist = repDistances[rep];
            rc.encodeBit(isRep0, state, 1);
            rc.encodeBit(isRep1, state, rep == 1 ? 0 : 1);
            if (rep > 1) {
                rc.encodeBit(isRep2, state, rep - 2);
            }
            // Moves the chosen distance to the front and shifts the ones before it down by one.
            System.arraycopy(repDistances, 0, repDistances, 1, rep);
            repDistances[0] = dist;
        }
        if (len == 1) {
            state = state < LIT_STATES ? 9 : 11;
        } else {
            encodeLength(repLengths, len, posState);
            state = state < LIT_STATES ? 8 : 11;
        }
    }

    private void encodeLength(short[][] lengths, int len, int posState) {
        len -= MATCH_LEN_MIN;
        // Lengths 2 to 9 use a low tree and 10 to 17 a mid tree, both per position state; 18 to
        // 273 use the shared high tree.
        rc.encodeBit(lengths[0], 0, len < 8 ? 0 : 1);
        if (len < 8) {
            rc.encodeBitTree(lengths[1 + posState], len);
        } else {
            rc.encodeBit(lengths[0], 1, len < 16 ? 0 : 1);
            if (len < 16) {
                rc.encodeBitTree(lengths[17 + posState], len - 8);
            } else {
                rc.encodeBitTree(lengths[33], len - 16);
            }
        }
    }

    // Writes the chunk just encoded, or its bytes uncompressed when that is no larger; returns its size.
    private int writeChunk(OutputStream out) throws IOException {
        int compressedSize = rc.finish();
        int size = uncompressedSize;
        if (compressedSize + 2 < size) {
            // 0xE0 resets the dictionary, state and properties; 0xC0 resets state and properties;
            // 0xA0 resets state only; 0x80 resets nothing. The low five bits carry bits 16 to 20
            // of size - 1, so 2 MiB gives 0x1F.
            int control = propsNeeded ? (dictResetNeeded ? 0xE0 : 0xC0) : (stateResetNeeded ? 0xA0 : 0x80);
            out.write(control | (size - 1) >>> 16);
            writeShort(out, size - 1);
            writeShort(out, compressedSize - 1);
            if (propsNeeded) {
                out.write(props);
            }
            rc.writeTo(out);
            propsNeeded = false;
            stateResetNeeded = false;
        } else {
            // The encoded symbols are dropped, so the models restart and the next compressed chunk
            // must signal a state reset.
            reset();
            size = uncompressedSize;
            for (int left = size; left > 0; ) {
                int n = Math.min(left, CHUNK_MAX);
                // 0x01 resets the dictionary and is used only for the stream's first piece.
                out.write(dictResetNeeded ? 0x01 : 0x02);
                writeShort(out, n - 1);
                window.copyUncompressed(out, left, n);
                left -= n;
                dictResetNeeded = false;
            }
            stateResetNeeded = true;
        }
        dictResetNeeded = false;
        uncompressedSize = 0;
        rc.reset();
        return size;
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value >>> 8);
        out.write(value);
    }
}
