package DalveVo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSON body of a GraphQL request.
 */
final class IntrospectionRequest {
    private IntrospectionRequest() {
    }

    /**
     * {"query": text, "operationName": name}; the name is left out when empty.
     */
    static String build(String query, String operationName) throws MetadataException {
        // A LinkedHashMap keeps "query" ahead of "operationName" in the written JSON, since it
        // keeps insertion order.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("query", query);
        if (!MapUtil.isEmpty(operationName)) {
            body.put("operationName", operationName);
        }
        return VariablesWriter.toJson(body);
    }
}
