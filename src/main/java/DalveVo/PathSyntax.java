package DalveVo;

/**
 * How a path to a value is written: names and array indexes joined by a separator, such as
 * json.users.fields.0.name.
 */
class PathSyntax {
    private final char separator = '.';

    String join(Iterable<String> segments) {
        return String.join(String.valueOf(separator), segments);
    }

    String[] split(String path) {
        // Quoted because split takes a regex; trailing empty segments are dropped, so "a.b." gives
        // two.
        return path.split(java.util.regex.Pattern.quote(String.valueOf(separator)));
    }

    /** Whether the segment is an array index. */
    boolean isIndex(String segment) {
        // Only digits count: "" and "-1" are names.
        return !segment.isEmpty() && segment.chars().allMatch(Character::isDigit);
    }
}
