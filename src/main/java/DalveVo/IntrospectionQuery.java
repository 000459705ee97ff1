package DalveVo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP POST to a GraphQL endpoint, as RequestFactory prepares it from the connection settings:
 * the URL, the headers, cookies and authorization to send, and the timeout in seconds (0 waits as
 * long as it takes).
 */
class IntrospectionQuery {
    /**
     * One client serves all requests, pinned to HTTP/1.1; the timeout is set per request instead
     * of on the client.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    private final String url;
    private final int timeout;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final StringBuilder cookies = new StringBuilder();
    private boolean jsonRequest;
    private String authorization;
    private final Map<String, String> variables = new LinkedHashMap<>();
    private final Map<String, String> options = new LinkedHashMap<>();

    IntrospectionQuery(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    String getUrl() {
        return url;
    }

    /** A JSON request is sent as application/json unless another content type is set. */
    void setJsonRequest(boolean jsonRequest) {
        this.jsonRequest = jsonRequest;
    }

    void setAccept(String accept) {
        addHeader("Accept", accept);
    }

    void setContentType(String contentType) {
        addHeader("Content-Type", contentType);
    }

    /** The value of the Authorization header; null sends none. */
    void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    void addHeader(String name, String value) {
        // An empty name or a null value adds nothing; a name given twice keeps its first position
        // but takes the later value.
        if (!MapUtil.isEmpty(name) && value != null) {
            headers.put(name, value);
        }
    }

    /** A cookie without a name is left out; one without a value is sent empty. */
    void addCookie(String name, String value) {
        if (!MapUtil.isEmpty(name)) {
            // All cookies go into one header: a=1 followed by b with a null value gives a=1; b=.
            cookies.append(cookies.length() > 0 ? "; " : "").append(name).append('=').append(MapUtil.nullToEmpty(value));
        }
    }

    /**
     * Posts the body and returns the response, whatever its status; a transport failure is a
     * MetadataException naming the URL and the cause.
     */
    HttpResponse<InputStream> send(String body) throws MetadataException {
        HttpRequest.Builder builder;
        try {
            // URI.create throws on a malformed URL and on null; both become a MetadataException
            // naming the URL.
            builder = HttpRequest.newBuilder(URI.create(url));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new MetadataException("IntrospectionQuery", "The URL '" + url + "' is not valid: " + MapUtil.getMessage(e));
        }
        builder.POST(HttpRequest.BodyPublishers.ofString(body));
        // The default JSON type is added only when no Content-Type header was set, so
        // setContentType takes precedence.
        if (jsonRequest && !headers.containsKey("Content-Type")) {
            builder.header("Content-Type", "application/json");
        }
        headers.forEach(builder::header);
        if (cookies.length() > 0) {
            builder.header("Cookie", cookies.toString());
        }
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }
        // Zero or a negative value sets no timeout, so the request waits as long as it takes.
        if (timeout > 0) {
            builder.timeout(Duration.ofSeconds(timeout));
        }
        try {
            // A response with any status, including 4xx and 5xx, is returned normally; its body
            // stream is left to the caller to read and close.
            return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
        } catch (HttpTimeoutException e) {
            throw new MetadataException("IntrospectionQuery", "The request to " + url + " timed out after " + timeout + " seconds.");
        } catch (java.net.ConnectException e) {
            throw new MetadataException(ErrorCategory.DATA_SOURCE, 0, "IntrospectionQuery", "Could not connect to " + url + ": the connection was refused.", e);
        } catch (IOException e) {
            throw new MetadataException(ErrorCategory.DATA_SOURCE, 0, "IntrospectionQuery",
                    "Could not send the request to " + url + ": " + MapUtil.getMessage(e.getMessage() == null && e.getCause() != null ? e.getCause() : e), e);
        } catch (InterruptedException e) {
            // The interrupt flag is set again before the exception is converted, so the caller's
            // thread still shows the interrupt.
            Thread.currentThread().interrupt();
            throw new MetadataException("IntrospectionQuery", "The request to " + url + " was interrupted.");
        }
    }

    /** Named values the request carries for the reader of its response, such as page-info paths. */
    Map<String, String> getVariables() {
        return variables;
    }

    void setVariable(String name, String value) {
        variables.put(name, value);
    }

    /** Options of the request, such as page sizes. */
    Map<String, String> getOptions() {
        return options;
    }

    void setOption(String name, String value) {
        options.put(name, value);
    }
}
