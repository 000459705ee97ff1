package DalveVo;

import java.util.ArrayList;

/**
 * A stack of path segments, names and array indexes, written in a PathSyntax.
 */
class PathBuilder {
    private final PathSyntax syntax;
    private final ArrayList<String> segments = new ArrayList<>();

    PathBuilder(PathSyntax syntax) {
        this.syntax = syntax;
    }

    void pushName(String name) {
        segments.add(name);
    }

    void pushIndex(int index) {
        segments.add(Integer.toString(index));
    }

    /**
     * Drops the last segment pushed, and throws on an empty stack, so every pop must follow its
     * push.
     */
    void pop() {
        segments.remove(segments.size() - 1);
    }

    @Override
    public String toString() {
        return syntax.join(segments);
    }
}
