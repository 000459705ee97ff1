package DalveVo;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Sends a request and streams its JSON response into a handler as path events (see
 * {@link JsonEventHandler}). The body of an HTTP error is read too, so the server's errors reach
 * the handler as they are.
 */
class JsonResponseReader {
    private static final JsonFactory JSON = new JsonFactory();

    private final HttpRequest request;
    private final JsonEventHandler handler;
    private int status;
    private String errorBody;
    private boolean errorsSeen;

    /** An object or array being read, with the path of its elements. */
    private record Open(String path, boolean array) {
    }

    JsonResponseReader(HttpRequest request, JsonEventHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    /**
     * Posts the body and reads the response into the handler.
     */
    void read(String body) throws MetadataException {
        HttpResponse<InputStream> response = request.send(body);
        status = response.statusCode();
        try (InputStream in = response.body()) {
            if (status >= 400) {
                errorBody = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                parse(JSON.createParser(errorBody));
            } else {
                parse(JSON.createParser(in));
            }
        } catch (JsonProcessingException e) {
            // an error body that is not JSON is reported by finish()
            if (errorBody == null) {
                throw new MetadataException("JsonResponseReader", "The response from " + request.getUrl() + " is not valid JSON: " + e.getOriginalMessage());
            }
        } catch (IOException e) {
            throw new MetadataException("JsonResponseReader", "Could not read the response from " + request.getUrl() + ": " + MapUtil.getMessage(e));
        }
    }

    /**
     * Ends the response. An HTTP error whose body held no GraphQL error fails here with the
     * status and the body.
     */
    void finish() throws MetadataException {
        if (status >= 400 && !errorsSeen) {
            throw new MetadataException(ErrorCategory.DATA_SOURCE, status, "JsonResponseReader",
                    "HTTP " + status + " from " + request.getUrl() + (MapUtil.isEmpty(errorBody) ? "." : ": " + errorBody), null);
        }
    }

    private void parse(JsonParser parser) throws IOException, MetadataException {
        parse(parser, handler.watchedBy((path, value) -> errorsSeen |= value != null && path.startsWith("/json/errors/")));
    }

    /** Streams the JSON document the parser reads into target as path events. */
    static void parse(JsonParser parser, JsonEventHandler target) throws IOException, MetadataException {
        ArrayDeque<Open> open = new ArrayDeque<>();
        String name = null;
        for (JsonToken token = parser.nextToken(); token != null; token = parser.nextToken()) {
            if (token == JsonToken.FIELD_NAME) {
                name = parser.currentName();
            } else if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
                Open closed = open.pop();
                if (!closed.array()) {
                    target.endElement(closed.path());
                }
            } else {
                String path = open.isEmpty() ? "/json" : open.peek().array() ? open.peek().path() : open.peek().path() + "/" + name;
                if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                    open.push(new Open(path, token == JsonToken.START_ARRAY));
                    if (token == JsonToken.START_OBJECT) {
                        target.startElement(path);
                    }
                } else {
                    target.value(path, token == JsonToken.VALUE_NULL ? null : parser.getText());
                }
            }
        }
    }
}
