package DalveVo;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Base64;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The HTTP client of a token session: a GET of a path (resolved against the URL attribute) with an
 * Authorization header or Negotiate (SPNEGO) authentication, following redirects when asked. The
 * cookies are kept in the query's store, so the requests of one query share them.
 */
class TokenClient {
    private ConnectionInfo properties = new ConnectionInfo();
    private Settings store = new Settings();
    private String path;
    private boolean autoRedirect;
    private String authorization;
    private boolean negotiate;

    public TokenClient() {
    }

    /** Takes the request's attributes (URL, Timeout in seconds) and the query's store. */
    public void setup(ConnectionInfo properties, Settings store) {
        this.properties = properties;
        this.store = store;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAutoRedirect(boolean autoRedirect) {
        this.autoRedirect = autoRedirect;
    }

    /** The Authorization header's value; null sends none. */
    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    /** Authenticates with a Kerberos ticket for the host's HTTP service instead. */
    public void setNegotiate(boolean negotiate) {
        this.negotiate = negotiate;
    }

    /** Sends the GET; the body is read from the response's stream. */
    public HttpResponse<InputStream> send() throws Exception {
        String base = properties.getValue("URL");
        URI uri = MapUtil.isEmpty(base) ? URI.create(path) : URI.create(base).resolve(path);
        // The cookie manager lives in the query's store, not in the client. A new client is built
        // per send, yet cookies set by earlier responses are still sent.
        CookieManager cookies = (CookieManager) store.get("TokenClient.Cookies");
        if (cookies == null) {
            cookies = new CookieManager();
            store.put("TokenClient.Cookies", cookies);
        }
        HttpClient http = HttpClient.newBuilder().cookieHandler(cookies)
                .followRedirects(autoRedirect ? HttpClient.Redirect.NORMAL : HttpClient.Redirect.NEVER).build();
        HttpRequest.Builder request = HttpRequest.newBuilder(uri).GET();
        // A Timeout of 0 or less sets no request timeout.
        int timeout = MapUtil.toInt(properties.getValue("Timeout"), 0);
        if (timeout > 0) {
            request.timeout(Duration.ofSeconds(timeout));
        }
        // Negotiate takes precedence over any Authorization value set.
        if (negotiate) {
            request.header("Authorization", "Negotiate " + negotiateToken(uri.getHost()));
        } else if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
    }

    /** The first SPNEGO token for HTTP@host, from the Kerberos login of this JVM. */
    private static String negotiateToken(String host) throws Exception {
        GSSManager manager = GSSManager.getInstance();
        GSSName server = manager.createName("HTTP@" + host, GSSName.NT_HOSTBASED_SERVICE);
        // The OID names the SPNEGO mechanism. The null credential takes the default Kerberos
        // login.
        GSSContext context = manager.createContext(server, new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
        try {
            // An empty input token starts the exchange. Only this first token is sent, since the
            // context is disposed right after.
            return Base64.getEncoder().encodeToString(context.initSecContext(new byte[0], 0, 0));
        } finally {
            context.dispose();
        }
    }
}
