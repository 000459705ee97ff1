package DalveVo;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Reads and writes the extra attributes of a column (other:filter, ...) as the text the metadata
 * cache stores in its ExtraInfo column.
 */
class ExtraInfoParser {
    Map<String, String> parse(String text) throws IOException {
        // Null text gives an empty map, never null.
        Map<String, String> attributes = new Hashtable<>();
        if (text != null) {
            Properties p = new Properties();
            // The text is read in the Properties format, so escapes are decoded and lines starting
            // with # or ! are skipped.
            p.load(new StringReader(text));
            for (String name : p.stringPropertyNames()) {
                attributes.put(name, p.getProperty(name));
            }
        }
        return attributes;
    }

    String format(Map<String, String> attributes) throws IOException {
        Properties p = new Properties();
        // A null value throws a NullPointerException, because Properties is a Hashtable.
        p.putAll(attributes);
        StringWriter out = new StringWriter();
        // store writes a comment line with the current time even without a comment, so the same
        // attributes give different text on each call. parse skips that line.
        p.store(out, null);
        return out.toString();
    }
}
