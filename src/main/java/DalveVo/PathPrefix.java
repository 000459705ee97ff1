package DalveVo;

/**
 *  PathPrefix.java - a root folder path, kept with one trailing "/" so it can be cut off entry paths.
 */
class PathPrefix {

    private String prefix = "";

    public void set(String path) {
        // Null, empty and "/" all mean no root: an empty prefix of length 0.
        if (path == null || path.isEmpty() || path.equals("/")) prefix = "";
        else prefix = path.endsWith("/") ? path : path + "/";
    }

    public String get() {
        return prefix;
    }

    public int length() {
        return prefix.length();
    }

    /** True when path is the root itself, with or without its trailing "/". */
    public boolean matches(String path) {
        // E.g. prefix "a/b/" matches "a/b/" and "a/b", not "a/bc" or "a/b/c".
        return path.equals(prefix) || path.length() + 1 == prefix.length() && prefix.startsWith(path);
    }
}
