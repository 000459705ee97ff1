package DalveVo;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import java.io.IOException;
import java.io.StringWriter;

/**
 * The JSON body of a GraphQL request.
 */
final class IntrospectionRequest {
    private static final JsonFactory JSON = new JsonFactory();

    private IntrospectionRequest() {
    }

    /**
     * {"query": text, "operationName": name}; the name is left out when empty.
     */
    static String build(String query, String operationName) throws MetadataException {
        StringWriter body = new StringWriter();
        try (JsonGenerator json = JSON.createGenerator(body)) {
            json.writeStartObject();
            json.writeStringField("query", query);
            if (!MapUtil.isEmpty(operationName)) {
                json.writeStringField("operationName", operationName);
            }
            json.writeEndObject();
        } catch (IOException e) {
            throw new MetadataException("IntrospectionRequest", MapUtil.getMessage(e));
        }
        return body.toString();
    }
}
