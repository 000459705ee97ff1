/*
 * Gathers helpers used across the engine: string comparison and searching, wildcard and SQL LIKE
 * matching, defaults and parsing for configuration values, splitting and joining, file paths and
 * URIs, XML entity decoding and environment expansion. Every method is static and no state is
 * kept. Many names are aliases that call one body, so a change to that body reaches each alias;
 * equalsText, textEquals and equalsLoosely all end in equalsIgnoreCase. Many helpers answer null,
 * false or a default for null input instead of throwing.
 */
package DalveVo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Static helpers for strings and maps. Where the code calls one helper under several names, the
 * other names hand on to one body.
 */
class MapUtil {
    /**
     * Carriage return plus line feed, whatever the platform the code runs on.
     */
    static final String NEWLINE = "\r\n";

    MapUtil() {
    }

    /**
     * Only null and zero length count as empty; a string of spaces such as " " does not.
     */
    static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    static boolean isEmpty(String text) {
        return isNullOrEmpty(text);
    }

    /** Null-safe, case-insensitive comparison. */
    static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal, a null and a string are not; String.equalsIgnoreCase answers false
        // for a null argument, which covers a non-null a with a null b.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    static boolean equalsText(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    static boolean textEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    static boolean equalsLoosely(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** Null-safe, case-sensitive comparison. */
    static boolean equalsExact(String a, String b) {
        // Same null rules as equalsIgnoreCase, but case matters: "Id" and "ID" differ.
        return a == null ? b == null : a.equals(b);
    }

    static boolean areEqual(String a, String b) {
        return equalsExact(a, b);
    }

    static boolean matchesName(String a, String b) {
        return equalsExact(a, b);
    }

    /** Whether text holds part, optionally ignoring case. */
    static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null || part == null) {
            return false;
        }
        return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
    }

    static boolean containsText(String text, String part, boolean ignoreCase) {
        return contains(text, part, ignoreCase);
    }

    static boolean containsIgnoreCase(String text, String part, boolean ignoreCase) {
        return contains(text, part, ignoreCase);
    }

    /** Whether the array holds the value, optionally ignoring case. */
    static boolean contains(String[] values, String value, boolean ignoreCase) {
        // A null array holds nothing; a null element matches only a null value, by the rules of
        // the two comparisons.
        if (values != null) {
            for (String v : values) {
                if (ignoreCase ? equalsIgnoreCase(v, value) : equalsExact(v, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean arrayContains(String[] values, String value, boolean ignoreCase) {
        return contains(values, value, ignoreCase);
    }

    static boolean matchesAny(String[] values, String value, boolean ignoreCase) {
        return contains(values, value, ignoreCase);
    }

    static boolean matchesAny(String[] values, String value) {
        return contains(values, value, false);
    }

    static boolean listContains(List<String> values, String value, boolean ignoreCase) {
        // Copies the list to an array to reuse the array search; a null list is false.
        return values != null && contains(values.toArray(new String[0]), value, ignoreCase);
    }

    /** Case-insensitive match of text against a pattern where * stands for any run of characters. */
    static boolean matches(String pattern, String text) {
        // The split uses limit -1 so leading and trailing empty parts survive: "*.db" splits into
        // "" and ".db" and becomes (?i)\Q\E.*\Q.db\E, matching any text ending in .db. Each part
        // is quoted, so characters such as . or ? stand for themselves, and String.matches needs
        // the whole text to match.
        if (pattern == null || text == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder("(?i)");
        for (String part : pattern.split("\\*", -1)) {
            // The prefix (?i) is four characters long, so only the first part goes in without a
            // leading .*; each later part gets one, even after an empty first part, because
            // quoting an empty part still adds \Q\E.
            if (regex.length() > 4) {
                regex.append(".*");
            }
            regex.append(java.util.regex.Pattern.quote(part));
        }
        return text.matches(regex.toString());
    }

    /** The operating system family: Windows, Mac or Unix. */
    static String getOsName() {
        // Any name not starting with windows or mac, including the empty default when the property
        // is missing or unreadable, is reported as Unix.
        String os = getSystemProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.startsWith("windows")) {
            return "Windows";
        }
        return os.startsWith("mac") ? "Mac" : "Unix";
    }

    /**
     * A security manager that forbids reading the property yields the default instead of an
     * exception.
     */
    static String getSystemProperty(String key, String defaultValue) {
        try {
            return System.getProperty(key, defaultValue);
        } catch (SecurityException e) {
            return defaultValue;
        }
    }

    /**
     * Null and empty both give the default; valueOrDefault below keeps an empty string and
     * replaces only null.
     */
    static String ifEmpty(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    static String defaultIfEmpty(String value, String defaultValue) {
        return ifEmpty(value, defaultValue);
    }

    static String firstNonEmpty(String value, String defaultValue) {
        return ifEmpty(value, defaultValue);
    }

    static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    static boolean toBoolean(String value, boolean defaultValue) {
        // Only "true" in any case, after trimming, is true; any other non-empty text such as "yes"
        // or "1" is false, not the default.
        return isNullOrEmpty(value) ? defaultValue : "true".equalsIgnoreCase(value.trim());
    }

    static boolean asBoolean(Object value, boolean defaultValue) {
        // A Boolean is used as it is; anything else goes through its toString, and null falls back
        // to the default.
        return value instanceof Boolean ? (Boolean) value : toBoolean(asString(value), defaultValue);
    }

    static String toBoolString(boolean value) {
        return value ? "true" : "false";
    }

    static String booleanToString(boolean value) {
        return toBoolString(value);
    }

    /**
     * " 42 " gives 42 after trimming; "4.2", "abc" and a value too big for an int such as
     * "9999999999" all throw NumberFormatException inside and give the default.
     */
    static int toInt(String value, int defaultValue) {
        if (isNullOrEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static String intToString(int value) {
        return Integer.toString(value);
    }

    static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    static String trim(String value) {
        return value == null ? null : value.trim();
    }

    static char toUpperChar(char c) {
        return Character.toUpperCase(c);
    }

    static char toLowerChar(char c) {
        return Character.toLowerCase(c);
    }

    static String normalize(String value) {
        return value == null ? null : value.toLowerCase(Locale.ROOT);
    }

    static String normalizeCase(String value) {
        return normalize(value);
    }

    /** The key under which a name is kept in a map of names: trimmed and lower-case. */
    static String toKey(String name) {
        // Trims before lower-casing, so " Name " and "NAME" both become "name" and land on the
        // same key.
        return name == null ? null : normalize(name.trim());
    }

    static String replace(String text, String find, String replacement) {
        // Literal replacement of every occurrence, not a regular expression; a null text stays
        // null.
        return text == null ? null : text.replace(find, replacement);
    }

    static String replaceLiteral(String text, String find, String replacement) {
        return replace(text, find, replacement);
    }

    static String[] split(String text, String separator) {
        return split(text, false, separator, false);
    }

    /** Splits text at each separator, trimming the parts and dropping empty ones as asked. */
    static String[] split(String text, boolean trim, String separator, boolean dropEmpty) {
        // Unlike String.split, the separator is literal text and empty trailing parts are kept
        // unless dropEmpty is set. With separator ",", trim and dropEmpty, "a, ,b," yields a and
        // b; with neither it yields "a", " ", "b", "". Empty text gives one empty part, or none
        // with dropEmpty; null gives none.
        if (text == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            int end = text.indexOf(separator, start);
            String part = text.substring(start, end < 0 ? text.length() : end);
            if (trim) {
                part = part.trim();
            }
            if (!(dropEmpty && part.isEmpty())) {
                parts.add(part);
            }
            if (end < 0) {
                return parts.toArray(new String[0]);
            }
            // Moving past the whole separator, not one character, lets separators longer than one
            // character work.
            start = end + separator.length();
        }
    }

    /**
     * "/a//b/" with '/' gives a and b when dropEmpty is set, and "", a, "", b, "" when it is not.
     */
    static String[] splitPath(String path, boolean dropEmpty, char separator) {
        return split(path, false, String.valueOf(separator), dropEmpty);
    }

    /**
     * Null parts are written as nullAs: joining "a" and null with "," and nullAs "NULL" gives
     * "a,NULL".
     */
    static String join(String separator, String[] parts, String nullAs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i] == null ? nullAs : parts[i]);
        }
        return sb.toString();
    }

    /**
     * Standard Base64 alphabet with = padding; null in gives null out.
     */
    static String base64Encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    static String base64Encode(String text) {
        // Strings are encoded as their UTF-8 bytes.
        return text == null ? null : base64Encode(text.getBytes(StandardCharsets.UTF_8));
    }

    static String base64EncodeString(String text) {
        return base64Encode(text);
    }

    /** The message of an error, never null. */
    static String getMessage(Throwable e) {
        if (e == null) {
            return "";
        }
        // An error without a message is named by its simple class name, such as
        // NullPointerException.
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    static String nameOf(Object o) {
        return o == null ? null : o.getClass().getSimpleName();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void sort(List list, Comparator comparator) {
        // Sorts the list in place; with a null comparator the elements' natural order is used.
        Collections.sort(list, comparator);
    }

    /** The keys of a map in sorted order. */
    static Iterable<String> keys(Map<String, ?> map) {
        // Copies the keys into a TreeSet, so later changes to the map are not seen and the order
        // is natural String order, which is case-sensitive even for a case-insensitive map from
        // MapFactory: "B" sorts before "a".
        return new TreeSet<>(map.keySet());
    }

    static Iterable<String> sortedKeys(Map<String, ?> map) {
        return keys(map);
    }

    /** A file URI or path as a plain file path. */
    static String toFilePath(String uri) {
        if (uri != null && uri.regionMatches(true, 0, "file:", 0, 5)) {
            try {
                return new File(java.net.URI.create(uri)).getPath();
            } catch (IllegalArgumentException e) {
                return uri.substring(uri.startsWith("file://") ? 7 : 5);
            }
        }
        return uri;
    }

    /** A relative path resolved against the folder of base; an absolute path as it is. */
    static String resolvePath(String base, String path) {
        // Base may name a folder or a file: anything that is not an existing directory, including
        // a path that does not exist, stands for its parent folder. With base /data/conf.ini and
        // path x.db the answer is /data/x.db; a base with no parent leaves the path unchanged.
        if (path == null || isNullOrEmpty(base) || new File(path).isAbsolute()) {
            return path;
        }
        File dir = new File(base);
        if (!dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        return dir == null ? path : new File(dir, path).getPath();
    }

    static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    static Object get(Map<?, ?> map, Object key) {
        return map == null ? null : map.get(key);
    }

    /** Decodes the XML character entities (&amp;lt; &amp;#65; &amp;#x41; ...) in text. */
    static String decodeEntities(String text) {
        // Text without any & is returned as it is, with no copy made.
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semi = c == '&' ? text.indexOf(';', i) : -1;
            // An entity is taken only when a ; follows within ten characters, so the name between
            // is one to nine characters long; otherwise, or when the name is unknown, the & is
            // copied and scanning goes on at the next character, so "a&lt;b&x;" becomes "a<b&x;".
            if (semi > i + 1 && semi - i <= 10) {
                String name = text.substring(i + 1, semi);
                String decoded = decodeEntity(name);
                if (decoded != null) {
                    sb.append(decoded);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static String decodeEntity(String name) {
        switch (name) {
            case "lt": return "<";
            case "gt": return ">";
            case "amp": return "&";
            case "quot": return "\"";
            case "apos": return "'";
            default:
                try {
                    if (name.startsWith("#x") || name.startsWith("#X")) {
                        // Hexadecimal form: "#x41" parses as 65 and becomes A; Character.toChars
                        // gives two chars for code points above the basic plane.
                        return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                    }
                    if (name.startsWith("#")) {
                        return new String(Character.toChars(Integer.parseInt(name.substring(1))));
                    }
                } catch (IllegalArgumentException e) {
                    return null;
                }
                return null;
        }
    }

    static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The text with each %NAME% replaced by that environment variable; a variable the system does
     * not have is replaced by missing, or with a null missing the answer is null.
     */
    static String expandEnvironment(String text, String missing) {
        // A name needs at least one character, so "%%" is left as it is. quoteReplacement makes a
        // $ or \ inside a value literal instead of a group reference. With HOME set to /home/u,
        // "%HOME%/x" becomes "/home/u/x".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("%([^%]+)%").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = System.getenv(m.group(1));
            // The first unset variable ends the work with null when no text for missing variables
            // is given.
            if (value == null && missing == null) {
                return null;
            }
            m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(value != null ? value : missing));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Copies the attributes of src to dst; with overwrite false, those dst has are kept. */
    static void copyProperties(ConnectionInfo src, ConnectionInfo dst, boolean overwrite) {
        dst.copyFrom(src, overwrite);
    }

    /**
     * A SQL LIKE pattern as a regular expression: % is any run of characters, _ one character, and
     * a character after the escape (when one is given) stands for itself.
     */
    static java.util.regex.Pattern likePattern(String like, Character escape, int flags) {
        // "50\%_" with escape \ becomes the quoted 5, 0 and % followed by ., so the escaped % is
        // literal while _ still matches one character. An escape as the last character has nothing
        // after it and is taken literally. Every other character is quoted, so regex symbols stay
        // plain.
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            if (escape != null && c == escape && i + 1 < like.length()) {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(like.charAt(++i))));
            } else {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL is added so % and _ also match line breaks; no anchors are added, so
        // Matcher.matches tests the whole value while find accepts a match anywhere.
        return java.util.regex.Pattern.compile(regex.toString(), flags | java.util.regex.Pattern.DOTALL);
    }
}
