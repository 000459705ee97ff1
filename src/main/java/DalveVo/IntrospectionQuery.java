package DalveVo;

/**
 * The request RequestFactory prepares from the connection settings; it is an {@link HttpRequest}.
 */
class IntrospectionQuery extends HttpRequest {
    IntrospectionQuery(String url, int timeout) {
        super(url, timeout);
    }
}
