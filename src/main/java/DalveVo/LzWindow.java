package DalveVo;

import java.io.IOException;
import java.io.OutputStream;
import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.lz.LZEncoder;
import org.tukaani.xz.lz.Matches;

/**
 * The sliding dictionary and its match finder, on xz's LZEncoder. Distances are counted from 0
 * (distance minus one).
 */
final class LzWindow {
    /** The hash-chain match finder on 4-byte hashes. */
    static final int HC4 = LZEncoder.MF_HC4;

    private final LZEncoder lz;
    /**
     * Built once, from the first result's len and dist; later calls change only count, so every
     * call returns this same object.
     */
    private MatchList matches;

    private LzWindow(LZEncoder lz) {
        this.lz = lz;
    }

    /**
     * mf picks the match finder, such as HC4; the other sizes go unchanged to the xz encoder.
     */
    static LzWindow create(int dictSize, int extraSizeBefore, int extraSizeAfter, int niceLen, int matchLenMax, int mf, int depthLimit) {
        // Working arrays come from the xz library's default array cache.
        return new LzWindow(LZEncoder.getInstance(dictSize, extraSizeBefore, extraSizeAfter, niceLen, matchLenMax, mf, depthLimit, ArrayCache.getDefaultCache()));
    }

    /** Finds the matches at the next position and moves to it. */
    MatchList getMatches() {
        Matches found = lz.getMatches();
        if (matches == null) {
            matches = new MatchList(found.len, found.dist);
        }
        matches.count = found.count;
        return matches;
    }

    void skip(int len) {
        // Moves len positions forward without reporting matches at them.
        lz.skip(len);
    }

    /** Bytes left to encode after the current position. */
    int available() {
        return lz.getAvail();
    }

    /** Length of the match at dist, up to lenLimit bytes. */
    int matchLength(int dist, int lenLimit) {
        return lz.getMatchLen(dist, lenLimit);
    }

    /** The byte backward bytes before the current position. */
    int getByte(int backward) {
        return lz.getByte(backward);
    }

    int getPos() {
        return lz.getPos();
    }

    boolean isStarted() {
        return lz.isStarted();
    }

    boolean hasEnoughData(int alreadyReadLen) {
        return lz.hasEnoughData(alreadyReadLen);
    }

    /** Copies as much of data as fits into the window; returns the count. */
    int fillWindow(byte[] data, int off, int len) {
        // The count taken may be less than len once the window is full.
        return lz.fillWindow(data, off, len);
    }

    /** No more data will come: the last bytes may be encoded. */
    void setFinishing() {
        // Until this is called, the encoder may hold back the last bytes of the window.
        lz.setFinishing();
    }

    /** Writes len bytes starting backward bytes before the next position. */
    void copyUncompressed(OutputStream out, int backward, int len) throws IOException {
        lz.copyUncompressed(out, backward, len);
    }
}
