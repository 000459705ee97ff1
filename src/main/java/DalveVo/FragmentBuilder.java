package DalveVo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a GraphQL selection set from slash paths: "a/b/c" selects a { b { c } }. Paths are merged
 * in the order they are added; toString gives the selections, one a line ("\r\n"), without the
 * outer braces.
 */
class FragmentBuilder {
    private final Selection root = new Selection();

    /** One field with its arguments and sub-selections. */
    private static final class Selection {
        /**
         * Linked maps keep the order of first addition. A path added again merges into the
         * existing selection, and putting a name that is already there replaces its value but
         * keeps its place.
         */
        final Map<String, String> arguments = new LinkedHashMap<>();
        final Map<String, Selection> children = new LinkedHashMap<>();
    }

    /** Selects the field at the path and every field on the way; empty segments are skipped. */
    void addField(String path) {
        select(path);
    }

    /** The last segment names a fragment, spread into the selection of the path before it. */
    void addFragment(String path) {
        // Without a slash, slash is -1 and the whole path names a fragment of the root. "a/b/F"
        // gives a { b { ...F } }.
        int slash = path.lastIndexOf('/');
        Selection parent = slash < 0 ? root : select(path.substring(0, slash));
        // A fragment spread once is not added again.
        parent.children.putIfAbsent("..." + path.substring(slash + 1), new Selection());
    }

    /** Adds name: value to the arguments of the field at the path. */
    void addArgument(String path, String name, String value) {
        select(path).arguments.put(name, value);
    }

    private Selection select(String path) {
        Selection current = root;
        // Leading, trailing and doubled slashes give empty segments, so "/a//b" selects the same
        // field as "a/b".
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                current = current.children.computeIfAbsent(segment, s -> new Selection());
            }
        }
        return current;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        append(text, root);
        return text.toString();
    }

    private static void append(StringBuilder text, Selection selection) {
        // Only the children are written: the arguments of the selection passed in, the root's
        // included, are not.
        for (Map.Entry<String, Selection> e : selection.children.entrySet()) {
            Selection child = e.getValue();
            text.append(e.getKey());
            if (!child.arguments.isEmpty()) {
                StringBuilder args = new StringBuilder();
                // Values are written as given, with no quoting, so a string argument must bring
                // its own quotes.
                child.arguments.forEach((name, value) -> args.append(args.length() > 0 ? ", " : "").append(name).append(": ").append(value));
                text.append('(').append(args).append(')');
            }
            // A field with no sub-selections ends its line. Any other field opens a block that its
            // children fill.
            if (child.children.isEmpty()) {
                text.append("\r\n");
            } else {
                text.append(" {\r\n");
                append(text, child);
                text.append("}\r\n");
            }
        }
    }

    /**
     * The selections as a query operation; the arguments added on "/" are its variable
     * definitions, e.g. query($first: Int) { ... }.
     */
    String toDocument() {
        StringBuilder text = new StringBuilder("query");
        if (!root.arguments.isEmpty()) {
            StringBuilder defs = new StringBuilder();
            root.arguments.forEach((name, type) -> defs.append(defs.length() > 0 ? ", " : "").append(name).append(": ").append(type));
            text.append('(').append(defs).append(')');
        }
        // Appending this writes toString. addField("a/b"), addArgument("a", "first", "$first") and
        // addArgument("/", "$first", "Int") give "query($first: Int) {\r\na(first: $first)
        // {\r\nb\r\n}\r\n}".
        return text.append(" {\r\n").append(this).append("}").toString();
    }
}
