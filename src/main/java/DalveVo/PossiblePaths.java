package DalveVo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The GraphQL paths that reach a table's rows, keyed by the argument columns each one needs: a
 * tree of column names whose explicit nodes carry a path. An empty tree holds one path that needs
 * no column; each required argument adds a step below the current ends (they are all needed).
 */
class PossiblePaths {
    /**
     * The root has no column and is explicit, so a new tree is the one path that needs no argument
     * column.
     */
    private final PathNode root;
    /** Whether each input object being entered is itself required. */
    private final ArrayDeque<Boolean> required = new ArrayDeque<>();

    private PossiblePaths(PathNode root) {
        this.root = root;
    }

    static PossiblePaths create() {
        // The stack of required flags starts empty, so top-level arguments depend only on their
        // own flag.
        return new PossiblePaths(new PathNode(null, true));
    }

    /** A deep copy. */
    static PossiblePaths copy(PossiblePaths other) {
        // Only the tree is copied; the copy starts with an empty required stack, outside any input
        // object.
        return new PossiblePaths(new PathNode(other.root));
    }

    /** Enters an input object argument; its fields are required only when it is. */
    void setRequired(boolean isRequired) {
        required.push(isRequired);
    }

    void pop() {
        required.pop();
    }

    /** A required argument column (inside required input objects only) becomes a step of every path. */
    void addColumn(String column, boolean isRequired) {
        // One optional input object at any depth makes every column inside it optional, so no step
        // is added.
        if (isRequired && !required.contains(Boolean.FALSE)) {
            root.merge(new PathNode(column, true));
        }
    }

    /** Renames the columns. */
    PossiblePaths replaceValues(HashMap<String, String> names) {
        root.renameKeys(names);
        return this;
    }

    /** Adds the other tree's steps below the ends of this one. */
    PossiblePaths merge(PossiblePaths other) {
        root.merge(other.root);
        return this;
    }

    /** Extends the path of every end; an end without a path starts from its nearest ancestor's. */
    PossiblePaths appendPath(String segment) {
        appendPath(root, "", segment);
        return this;
    }

    private static void appendPath(PathNode node, String inherited, String segment) {
        // Nodes with no path of their own pass their nearest ancestor's down; the root starts from
        // "".
        String own = node.path != null ? node.path : inherited;
        for (PathNode child : node.getChildren()) {
            appendPath(child, own, segment);
        }
        // Only explicit nodes get a path, so with root path "" and segment "x" the root's path
        // becomes "x".
        if (node.explicit) {
            node.path = own + segment;
        }
    }

    /** The trees as single-quoted JSON: [tree,...]; "" when there are none. */
    static String toJson(ArrayList<PossiblePaths> list) {
        if (list.isEmpty()) {
            // An empty list gives "" rather than "[]".
            return "";
        }
        StringBuilder json = new StringBuilder("[");
        for (PossiblePaths paths : list) {
            // Anything past the "[" means a tree was written, so a comma goes before every tree
            // but the first.
            if (json.length() > 1) {
                json.append(',');
            }
            paths.root.appendJson(json);
        }
        return json.append(']').toString();
    }
}
