/*
 * Parses the text of filter groups into the root FilterGroup, adding each top-level group to its
 * groups list. readGroup reads one {'and':[...]} or {'or':[...]} object: string items become
 * conditions and other items are read as nested groups. Any IOException, including a shape error,
 * is rethrown as a MetadataException that quotes the text.
 */
package DalveVo;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import java.io.IOException;

/**
 * Reads the groups FilterBuilder.join writes: [group,...] with each group as FilterGroup writes it.
 */
class FilterParser {
    /**
     * Single quotes are allowed because FilterGroup.appendTo quotes both keys and conditions with
     * apostrophes.
     */
    private static final JsonFactory JSON = JsonFactory.builder().enable(JsonReadFeature.ALLOW_SINGLE_QUOTES).build();

    private final String text;

    FilterParser(String text) {
        this.text = text;
    }

    void parseInto(FilterGroup root) throws MetadataException {
        try (JsonParser parser = JSON.createParser(text)) {
            if (parser.nextToken() != JsonToken.START_ARRAY) {
                throw new JsonParseException(parser, "a list of groups must start with [");
            }
            for (JsonToken token = parser.nextToken(); token != JsonToken.END_ARRAY; token = parser.nextToken()) {
                root.groups.add(readGroup(parser, token));
            }
        } catch (IOException e) {
            throw new MetadataException("FilterParser", "The groups '" + text + "' are not valid: " + MapUtil.getMessage(e));
        }
    }

    private static FilterGroup readGroup(JsonParser parser, JsonToken token) throws IOException {
        FilterGroup group = new FilterGroup();
        // kind stays null unless the token opens an object, so a bare string or array in group
        // position fails the check below. The && binds first, so the member's array is read only
        // when kind is and or or.
        String kind = token == JsonToken.START_OBJECT ? parser.nextFieldName() : null;
        if (!"and".equals(kind) && !"or".equals(kind) || parser.nextToken() != JsonToken.START_ARRAY) {
            throw new JsonParseException(parser, "a group must be {'and':[...]} or {'or':[...]}");
        }
        group.orScope = kind.equals("or");
        for (JsonToken item = parser.nextToken(); item != JsonToken.END_ARRAY; item = parser.nextToken()) {
            if (item == JsonToken.VALUE_STRING) {
                group.conditions.add(parser.getText());
            } else {
                group.groups.add(readGroup(parser, item));
            }
        }
        // The object must close right after its array, so {'and':[],'or':[]} fails here.
        if (parser.nextToken() != JsonToken.END_OBJECT) {
            throw new JsonParseException(parser, "a group has one member");
        }
        return group;
    }
}
