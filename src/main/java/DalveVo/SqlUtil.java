package DalveVo;

/**
 * Small helpers on SQL names.
 */
final class SqlUtil {
    private SqlUtil() {
    }

    /** Whether a name is missing or blank. */
    static boolean isEmptyName(String name) {
        // A name of only whitespace, such as "  ", counts as empty.
        return name == null || name.trim().isEmpty();
    }
}
