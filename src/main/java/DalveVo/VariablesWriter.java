package DalveVo;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The variables of a GraphQL request, written by path: "/json/variables/filter/status" sets the
 * member status of the object variable filter. toJson gives the variables object.
 */
class VariablesWriter {
    private static final JsonFactory JSON = new JsonFactory();
    private static final String ROOT = "/json/variables/";

    private final Map<String, Object> root = new LinkedHashMap<>();

    /**
     * Writes a value at the path, typed by the flags (VariableFlags); with LIST the value is added
     * to the list at the path. A null value is written as JSON null.
     */
    @SuppressWarnings("unchecked")
    void set(String path, String value, int flags) {
        String[] names = MapUtil.splitPath(path.startsWith(ROOT) ? path.substring(ROOT.length()) : path, true, '/');
        Map<String, Object> parent = parentOf(root, names);
        String name = names[names.length - 1];
        Object typed = toValue(value, flags);
        if ((flags & VariableFlags.LIST) != 0) {
            Object list = parent.get(name);
            if (!(list instanceof List)) {
                list = new ArrayList<Object>();
                parent.put(name, list);
            }
            ((List<Object>) list).add(typed);
        } else {
            parent.put(name, typed);
        }
    }

    /** The object that holds the last of the names, reached by the others; the objects on the way are made. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parentOf(Map<String, Object> root, String[] names) {
        Map<String, Object> parent = root;
        for (int i = 0; i < names.length - 1; i++) {
            Object child = parent.get(names[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                parent.put(names[i], child);
            }
            parent = (Map<String, Object>) child;
        }
        return parent;
    }

    /** The value as the JSON type the flags ask for; text that is not such a number stays text. */
    static Object toValue(String value, int flags) {
        if (value == null) {
            return null;
        }
        try {
            if ((flags & VariableFlags.INTEGER) != 0) {
                return Long.valueOf(value.trim());
            } else if ((flags & VariableFlags.NUMBER) != 0) {
                return new BigDecimal(value.trim());
            }
        } catch (NumberFormatException e) {
            return value;
        }
        if ((flags & VariableFlags.BOOLEAN) != 0) {
            return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
        }
        return value;
    }

    /** The variables as a JSON object. */
    String toJson() throws MetadataException {
        return toJson(root);
    }

    /** The values of a row's attribute as a JSON array, typed by the data type of the list's items. */
    static String toJsonList(ConnectionInfo row, String name, String itemType) throws MetadataException {
        int flags = VariableFlags.forType(DirectMetadataProvider.toSqlType(itemType));
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < row.getCount(name); i++) {
            values.add(toValue(row.getValue(name, i), flags));
        }
        return toJson(values);
    }

    /** A value (maps, lists, strings, numbers, booleans, null) as JSON text. */
    static String toJson(Object value) throws MetadataException {
        StringWriter text = new StringWriter();
        try (JsonGenerator json = JSON.createGenerator(text)) {
            write(json, value);
        } catch (IOException e) {
            throw new MetadataException("VariablesWriter", MapUtil.getMessage(e));
        }
        return text.toString();
    }

    private static void write(JsonGenerator json, Object value) throws IOException {
        if (value instanceof Map) {
            json.writeStartObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.writeFieldName((String) e.getKey());
                write(json, e.getValue());
            }
            json.writeEndObject();
        } else if (value instanceof List) {
            json.writeStartArray();
            for (Object item : (List<?>) value) {
                write(json, item);
            }
            json.writeEndArray();
        } else if (value instanceof Long) {
            json.writeNumber((Long) value);
        } else if (value instanceof BigDecimal) {
            json.writeNumber((BigDecimal) value);
        } else if (value instanceof Boolean) {
            json.writeBoolean((Boolean) value);
        } else if (value == null) {
            json.writeNull();
        } else {
            json.writeString(value.toString());
        }
    }
}
