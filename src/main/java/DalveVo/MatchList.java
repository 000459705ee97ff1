package DalveVo;

/**
 * The matches found at one position, shortest first: their lengths and their distances minus one.
 */
final class MatchList {
    final int[] lengths;
    final int[] distances;
    int count = 0;

    /**
     * Keeps the given arrays, not copies; count starts at 0.
     */
    MatchList(int[] lengths, int[] distances) {
        this.lengths = lengths;
        this.distances = distances;
    }
}
