package DalveVo;

import com.fasterxml.jackson.core.JsonFactoryBuilder;
import com.fasterxml.jackson.core.JsonGenerator;
import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes values given by path as one JSON document: the first segment of every path names the
 * document, names become members and indexes array items, so json.a.b.0 = 'x' gives {'a':{'b':['x']}}.
 */
class PropertiesWriter {
    private final PathSyntax syntax = new PathSyntax();
    private final Map<String, Object> document = new LinkedHashMap<>();
    private boolean formatted;
    private char quoteChar = '"';

    /** Whether the document is laid out on several lines. */
    void setFormatted(boolean formatted) {
        this.formatted = formatted;
    }

    void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    @SuppressWarnings("unchecked")
    void write(String path, String value, PropertyType type) {
        String[] segments = syntax.split(path);
        Map<String, Object> node = document;
        // Segment 0 names the document and is skipped. The middle segments are nested maps, made
        // on first use, and the last one is the member.
        for (int i = 1; i < segments.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(segments[i], k -> new LinkedHashMap<String, Object>());
        }
        // Writing the same path again replaces the earlier value.
        node.put(segments[segments.length - 1], value);
    }

    @Override
    public String toString() {
        StringWriter text = new StringWriter();
        // The quote character applies to both names and string values.
        try (JsonGenerator json = new JsonFactoryBuilder().quoteChar(quoteChar).build().createGenerator(text)) {
            if (formatted) {
                json.useDefaultPrettyPrinter();
            }
            writeNode(json, document);
        } catch (IOException e) {
            // A StringWriter does no I/O, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    /** A node whose members are all indexes is an array. */
    @SuppressWarnings("unchecked")
    private void writeNode(JsonGenerator json, Object node) throws IOException {
        if (!(node instanceof Map)) {
            json.writeString((String) node);
            return;
        }
        Map<String, Object> members = (Map<String, Object>) node;
        // An empty map is written as {}. Array items go in the order they were written, not by
        // index: json.a.1 then json.a.0 gives ['x1','x0'].
        boolean array = !members.isEmpty() && members.keySet().stream().allMatch(syntax::isIndex);
        if (array) {
            json.writeStartArray();
        } else {
            json.writeStartObject();
        }
        for (Map.Entry<String, Object> member : members.entrySet()) {
            if (!array) {
                json.writeFieldName(member.getKey());
            }
            writeNode(json, member.getValue());
        }
        if (array) {
            json.writeEndArray();
        } else {
            json.writeEndObject();
        }
    }
}
