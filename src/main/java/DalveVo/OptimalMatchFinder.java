/*
 * Picks the next symbol for a match encoder: a single literal (return 1, backChoice -1), a repeat
 * of one of four stored distances (backChoice 0 to 3), or a new match (backChoice is the distance
 * plus 4). Repeats or matches of at least niceLength win at once. Shorter ones are weighed by
 * length against distance and may be checked one position ahead. The matches field carries the
 * found matches between calls.
 */
package DalveVo;

final class OptimalMatchFinder extends MatchEncoder {
    private static int minExtraBefore = 1;
    private static int extraAfter = 272;
    private MatchList matches;

    OptimalMatchFinder(RangeEncoder encoder, int keepSizeBefore, int keepSizeAfter, int keepSizeReserve, int depth, int minLen, int niceLen, int cutValue, int mode) {
        super(encoder, LzWindow.create(depth, Math.max(minLen, minExtraBefore), extraAfter, niceLen, 273, cutValue, mode), keepSizeBefore, keepSizeAfter, keepSizeReserve, depth, niceLen);
        matches = null;
    }

    // true when distA is much smaller than distB
    private boolean isCheapDistance(int distA, int distB) {
        // With distB 12800, 12800 >>> 7 is 100, so distA must be below 100.
        return distA < distB >>> 7;
    }

    @Override
    int findNextSymbol() {
        if (lookAhead == -1) {
            matches = findMatches();
        }

        backChoice = -1;
        // At most 273 bytes are considered, and with fewer than 2 available a literal is emitted.
        int avail = Math.min(window.available(), 273);
        if (avail < 2) {
            return 1;
        }

        int bestRepLen = 0;
        int bestRepIndex = 0;
        for (int i = 0; i < 4; ++i) {
            int len = window.matchLength(repDistances[i], avail);
            if (len >= 2) {
                if (len >= niceLength) {
                    backChoice = i;
                    skip(len - 1);
                    return len;
                }
                if (len > bestRepLen) {
                    bestRepLen = len;
                    bestRepIndex = i;
                }
            }
        }

        int mainLen = 0;
        int mainDist = 0;
        if (matches.count > 0) {
            mainLen = matches.lengths[matches.count - 1];
            mainDist = matches.distances[matches.count - 1];
            if (mainLen >= niceLength) {
                backChoice = mainDist + 4;
                skip(mainLen - 1);
                return mainLen;
            }

            // Drops the longest match when a match one shorter is far closer: lengths 3 and 4 at
            // distances 10 and 5000 keep length 3, since 5000 >>> 7 is 39 and 10 < 39.
            while (matches.count > 1 && mainLen == matches.lengths[matches.count - 2] + 1 && isCheapDistance(matches.distances[matches.count - 2], mainDist)) {
                matches.count--;
                mainLen = matches.lengths[matches.count - 1];
                mainDist = matches.distances[matches.count - 1];
            }

            // A two-byte match at distance 128 or more is demoted to a literal.
            if (mainLen == 2 && mainDist >= 128) {
                mainLen = 1;
            }
        }

        // A repeat wins when it is within 1 of the main length, within 2 when the main distance is
        // at least 512, or within 3 when it is at least 32768. For example, a repeat of 3 beats a
        // main match of 5 at distance 600.
        if (bestRepLen >= 2 && (bestRepLen + 1 >= mainLen || bestRepLen + 2 >= mainLen && mainDist >= 512 || bestRepLen + 3 >= mainLen && mainDist >= 32768)) {
            backChoice = bestRepIndex;
            skip(bestRepLen - 1);
            return bestRepLen;
        }

        if (mainLen >= 2 && avail > 2) {
            // Looks one position ahead; if the next match is longer, closer or much cheaper, a
            // literal is emitted now so that match can be taken on the next call.
            matches = findMatches();
            if (matches.count > 0) {
                int newLen = matches.lengths[matches.count - 1];
                int newDist = matches.distances[matches.count - 1];
                if (newLen >= mainLen && newDist < mainDist || newLen == mainLen + 1 && !isCheapDistance(mainDist, newDist) || newLen > mainLen + 1 || newLen + 1 >= mainLen && mainLen >= 3 && isCheapDistance(newDist, mainDist)) {
                    return 1;
                }
            }

            // A stored repeat distance covering minLen bytes also leads to a literal here.
            int minLen = Math.max(mainLen - 1, 2);
            for (int i = 0; i < 4; ++i) {
                if (window.matchLength(repDistances[i], minLen) == minLen) {
                    return 1;
                }
            }

            backChoice = mainDist + 4;
            skip(mainLen - 2);
            return mainLen;
        }

        return 1;
    }
}
