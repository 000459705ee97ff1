package DalveVo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the SharePoint clients. It holds the site settings (URL, User, Password,
 * IncludedFields, ProtocolVersion, SiteURL), sends one HTTP request at a time with the JDK HTTP
 * client, keeping the cookies the site sets, and makes the SOAP 1.1 calls to the site's web
 * services. Credentials go with each request as HTTP Basic authentication.
 */
public class SharePointOnlineClient
{
    /**
     * Both the SOAPAction header and the namespace of the method element in the envelope start
     * with this.
     */
    private static final String SOAP_NS = "http://schemas.microsoft.com/sharepoint/soap/";

    protected TextBuffer includedFields = new TextBuffer();  // comma list of the fields to return
    protected TextBuffer siteUrl = new TextBuffer();         // the full RPC target, when set
    protected TextBuffer baseUrl = new TextBuffer();         // the site root, ending with "/"
    protected TextBuffer listsAsmx = new TextBuffer();       // the site's Lists web service
    protected boolean useBinary;                             // reply text is read as ISO-8859-1
    protected List<Element> items = new ArrayList<>();       // elements matched by the last SOAP call
    protected Element item;                                  // the element getItemAttribute reads

    private String user = "";
    private String password = "";
    private int protocolVersion;
    private HttpClient http;
    /**
     * One cookie store for the client's lifetime. Neither resetState nor beginRequest clears it,
     * so a session the site sets up lasts across calls.
     */
    private final CookieManager cookies = new CookieManager();
    /**
     * These headers are kept across requests. Only setHeader with a null value or resetState
     * removes them. They are sent in the order they were first put.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    // the request being built
    private int requestType;
    private String contentType;
    private String requestUser = "";
    private String requestPassword = "";
    private String authorization;
    private long transferredDataLimit;
    private byte[] requestBody;
    private String requestUrl;
    private String uploadFile;
    private InputStream uploadStream;
    private boolean keepUpload;
    private OutputStream downloadStream;
    private String downloadFile;
    private Object packetTarget;
    private String soapMethod;
    private final StringBuilder soapParams = new StringBuilder();
    private boolean returnEnvelope;
    private String responseText = "";

    /** The qp argument is taken for the components' constructor shape; settings come through config. */
    public SharePointOnlineClient(Object qp)
    {
    }

    /** Reads ("Name", "Name[i]") or writes ("Name=value") one setting; a read returns the value. */
    public String config(String setting) throws MetadataException
    {
        return handleProperty(new PropertyRequest(setting));
    }

    /** Drops the state of the last request and reply. */
    public void resetState()
    {
        items.clear();
        item = null;
        headers.clear();
        responseText = "";
    }

    /**
     * A get returns the current value and a set returns "". An unknown name is an error either
     * way.
     */
    protected String handleProperty(PropertyRequest req) throws MetadataException
    {
        if (req.isNamed("URL")) {
            if (req.isGet()) {
                return baseUrl.getText();
            }
            baseUrl.setText(req.getValue());
            // A trailing slash is added so the service path can be appended: "site/a" becomes
            // "site/a/". An empty URL stays empty.
            if (baseUrl.length() > 0 && !baseUrl.getText().endsWith("/")) {
                baseUrl.append("/");
            }
            // listsAsmx is derived only here, so it follows every set of URL. With an empty URL it
            // is the bare relative path "_vti_bin/Lists.asmx".
            listsAsmx.setText(baseUrl.getText());
            listsAsmx.append("_vti_bin/Lists.asmx");
        } else if (req.isNamed("User")) {
            if (req.isGet()) {
                return user;
            }
            user = req.getValue();
        } else if (req.isNamed("Password")) {
            if (req.isGet()) {
                return password;
            }
            password = req.getRawValue();
        } else if (req.isNamed("IncludedFields")) {
            if (req.isGet()) {
                return includedFields.getText();
            }
            includedFields.setText(req.getValue());
        } else if (req.isNamed("ProtocolVersion")) {
            if (req.isGet()) {
                return "" + protocolVersion;
            }
            protocolVersion = req.getInt();
        } else if (req.isNamed("SiteURL")) {
            if (req.isGet()) {
                return siteUrl.getText();
            }
            siteUrl.setText(req.getValue());
        } else {
            throw ErrorFactory.formattedError("Unknown property name \"{0}\".", req.getName());
        }
        return "";
    }

    protected int lengthOf(String value)
    {
        return value == null ? 0 : value.length();
    }

    /** Compares ignoring case; 0 when equal. */
    protected int compareText(String a, String b)
    {
        // Null is compared as "", so null and "" count as equal.
        return String.CASE_INSENSITIVE_ORDER.compare(a == null ? "" : a, b == null ? "" : b);
    }

    /** Compares exactly; 0 when equal. */
    protected int compareValues(String a, String b)
    {
        return (a == null ? "" : a).compareTo(b == null ? "" : b);
    }

    /** Checks that the site is set before a call; the cookies the site sets are kept between calls. */
    protected void checkAuth() throws MetadataException
    {
        // Only the URL is required. An empty user just leaves requests without an Authorization
        // header.
        if (baseUrl.length() == 0) {
            throw ErrorFactory.inputError("The input '{0}' must be specified.", "URL");
        }
    }

    protected String getUserName()
    {
        return user;
    }

    protected String getPassword()
    {
        return password;
    }

    /** Sets the user the current request authenticates as. */
    protected void applyUserName(String value)
    {
        requestUser = value == null ? "" : value;
    }

    protected void applyPassword(String value)
    {
        requestPassword = value == null ? "" : value;
    }

    protected int getProtocolVersion()
    {
        return protocolVersion;
    }

    /** Escapes the XML special characters of the text in place. */
    protected void escapeXml(TextBuffer text)
    {
        // The escaped text is built in a separate buffer and copied back, because it grows while
        // the source is still being read.
        TextBuffer escaped = new TextBuffer();
        escaped.appendXmlEscaped(text.getText());
        text.copyFrom(escaped);
    }

    /** Appends the internal SharePoint name of a field: "Created Date" gives "Created_x0020_Date". */
    protected void encodeSharePointName(TextBuffer name, TextBuffer out)
    {
        String s = name.getText();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A digit is kept only after the first character, so "1st" gives "_x0031_st". Spaces,
            // hyphens and other symbols are always encoded. The result is appended to out without
            // clearing it.
            if (Character.isLetter(c) || c == '_' || (i > 0 && Character.isDigit(c))) {
                out.appendChar(c);
            } else {
                // Four lowercase hex digits of the UTF-16 unit: a space (0x20) gives "_x0020_". A
                // character outside the BMP becomes two encoded surrogate units.
                out.append(String.format("_x%04x_", (int) c));
            }
        }
    }

    /** Writes the ViewFields element for the included fields, with encoded names unless raw. */
    protected void buildViewFields(TextBuffer out, boolean raw)
    {
        // setText overwrites out rather than appending to it.
        out.setText("<ViewFields>");
        // StringTokenizer skips empty tokens, so "a,,b" gives two fields and an empty list gives
        // "<ViewFields></ViewFields>". Tokens are not trimmed: " b" keeps its space, which is
        // encoded as _x0020_ unless raw.
        StringTokenizer tokens = new StringTokenizer(includedFields.getText(), ",");
        while (tokens.hasMoreTokens()) {
            TextBuffer token = new TextBuffer();
            TextBuffer name = new TextBuffer();
            token.setText(tokens.nextToken());
            if (raw) {
                name.copyFrom(token);
            } else {
                encodeSharePointName(token, name);
            }
            out.append("<FieldRef Name=\"");
            // The name is escaped again for the attribute, since a raw name may hold quotes or
            // ampersands.
            out.appendXmlEscaped(name.getText());
            out.append("\" />");
        }
        out.append("</ViewFields>");
    }

    /** Starts a new request; the headers set with setHeader stay. */
    protected void beginRequest()
    {
        // Only per-request state is reset. Headers, cookies, the upload source, the download
        // targets and soapMethod carry over, and beginSoapRequest clears soapMethod. requestType
        // goes back to 0, the SOAP default.
        requestType = 0;
        contentType = null;
        requestUser = "";
        requestPassword = "";
        authorization = null;
        transferredDataLimit = 0;
        requestBody = null;
        requestUrl = null;
        packetTarget = null;
        responseText = "";
    }

    /** 1 is a plain HTTP request; 0, the default, a SOAP call sent with its SOAPAction. */
    protected void setRequestType(int type)
    {
        // The type only decides whether send adds the SOAPAction header.
        requestType = type;
    }

    protected void setContentType(String type)
    {
        contentType = type;
    }

    /** Sets a header of this and later requests; a null value removes it. */
    protected void setHeader(String name, String value)
    {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /** At most this many bytes of a reply are kept as its text; 0 keeps all. */
    protected void setTransferredDataLimit(int limit)
    {
        // The limit applies only to the text kept. The whole reply is still read, and downloads to
        // a stream or file are not cut. The cut counts bytes before decoding, so the last UTF-8
        // character may be split.
        transferredDataLimit = limit;
    }

    protected long getTransferredDataLimit()
    {
        return transferredDataLimit;
    }

    /** Makes the HTTP client on first use: it keeps the site's cookies and follows redirects. */
    protected void applyConnectionSettings()
    {
        // The client is built once and reused, so the cookie store and its connections persist
        // across requests. Redirect.NORMAL follows redirects except from HTTPS to HTTP.
        if (http == null) {
            http = HttpClient.newBuilder().cookieHandler(cookies)
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        }
    }

    /** Puts the applied credentials on the request. */
    protected void applyRequestSettings()
    {
        // Only a non-empty user adds credentials. The header value is computed here and attached
        // by send.
        authorization = requestUser.length() == 0 ? null : "Basic " + MapUtil.base64Encode(requestUser + ":" + requestPassword);
    }

    /** A file sent after the request body. */
    protected void setUploadFile(String path)
    {
        // In body(), a non-empty file wins over an upload stream.
        uploadFile = path;
    }

    /** Whether the attachment is kept for later requests; otherwise one request uses it. */
    protected void setUploadOption(boolean keep)
    {
        // Without keep, body() drops both the file and the stream after building one POST, even if
        // the send then fails.
        keepUpload = keep;
    }

    public InputStream getUploadStream()
    {
        return uploadStream;
    }

    /** A stream sent after the request body. */
    public void setUploadStream(InputStream stream)
    {
        uploadStream = stream;
    }

    protected void setRequestBody(byte[] body)
    {
        requestBody = body;
    }

    protected void setUrl(String url)
    {
        requestUrl = url;
    }

    public OutputStream getDownloadStream()
    {
        return downloadStream;
    }

    /** Where downloaded documents are written. */
    public void setDownloadStream(OutputStream stream)
    {
        // A stream here wins over the download file. This class writes to it but never closes it.
        downloadStream = stream;
    }

    /** The file a download is written to; a ranged (206) reply is appended. Null or "" unsets it. */
    protected void setDownloadFile(String path)
    {
        // A 206 reply is appended so ranged pieces extend the file; any other 2xx reply truncates
        // it.
        downloadFile = path;
    }

    /** A ColumnSink given here receives each piece of downloaded data as it arrives. */
    protected void setPacketTarget(Object target)
    {
        // A target that is not a ColumnSink is ignored.
        packetTarget = target;
    }

    /** The text of the last reply. */
    public String getResponseText()
    {
        return responseText;
    }

    /** Sends the request: 1 GET, a download; 2 POST. A reply other than 2xx is an error. */
    protected void sendRequest(int method) throws MetadataException
    {
        // Method 2 is a POST and every other value a GET, but only method 1 is treated as a
        // download.
        int status = send(method);
        // Only 200 to 299 pass. Redirects are followed, so a 3xx shows up here only when the
        // client does not follow it.
        if (status / 100 != 2) {
            throw ErrorFactory.error("HTTP " + status + " from " + requestUrl + ". " + responseText);
        }
    }

    private int send(int method) throws MetadataException
    {
        applyConnectionSettings();
        try {
            // A null or malformed URL makes URI.create throw an unchecked exception, not a
            // MetadataException.
            HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(requestUrl));
            // The persistent headers go first. This request's Content-Type and Authorization are
            // added after them.
            for (Map.Entry<String, String> h : headers.entrySet()) {
                rb.header(h.getKey(), h.getValue());
            }
            if (contentType != null) {
                rb.header("Content-Type", contentType);
            }
            if (authorization != null) {
                rb.header("Authorization", authorization);
            }
            // The value is the namespace followed by the method name, e.g. SOAP_NS +
            // "GetListItems".
            if (requestType == 0 && soapMethod != null) {
                rb.header("SOAPAction", SOAP_NS + soapMethod);
            }
            if (method == 2) {
                // body() uses up a one-time upload before the request is sent.
                rb.POST(HttpRequest.BodyPublishers.ofByteArray(body()));
            } else {
                rb.GET();
            }
            HttpResponse<InputStream> resp = http.send(rb.build(), HttpResponse.BodyHandlers.ofInputStream());
            // The reply is read before its status is checked, so an error body becomes
            // responseText for the message.
            receive(resp, method == 1);
            return resp.statusCode();
        } catch (IOException e) {
            throw ErrorFactory.error("Request to " + requestUrl + " failed: " + e.getMessage());
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up can still see it.
            Thread.currentThread().interrupt();
            throw ErrorFactory.error("Request to " + requestUrl + " was interrupted.");
        }
    }

    // the request body followed by the attachment, which one request uses unless it is kept
    private byte[] body() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (requestBody != null) {
            out.write(requestBody);
        }
        if (uploadFile != null && uploadFile.length() > 0) {
            // The whole file is read into memory.
            out.write(Files.readAllBytes(Paths.get(uploadFile)));
        } else if (uploadStream != null) {
            // The stream is read to its end and left open.
            uploadStream.transferTo(out);
        }
        if (!keepUpload) {
            uploadFile = null;
            uploadStream = null;
        }
        return out.toByteArray();
    }

    // a successful GET is a download: it goes to the stream or file and to the packet target;
    // other replies become the text
    private void receive(HttpResponse<InputStream> resp, boolean get) throws IOException
    {
        int status = resp.statusCode();
        // Only a 2xx reply to a GET is a download. An error reply to a GET is kept as text for the
        // error message.
        boolean ok = get && status / 100 == 2;
        ColumnSink sink = ok && packetTarget instanceof ColumnSink ? (ColumnSink) packetTarget : null;
        String type = resp.headers().firstValue("Content-Type").orElse("");
        String range = resp.headers().firstValue("Content-Range").orElse("");
        // The file is opened only when there is no stream. Opening it truncates the file unless
        // the status is 206.
        boolean toFile = ok && downloadStream == null && downloadFile != null && downloadFile.length() > 0;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The sink can stop the transfer by setting cancel[0] to true. The flag is checked before
        // each read, so the chunk just reported is the last one.
        boolean[] cancel = new boolean[1];
        try (InputStream in = resp.body();
             OutputStream file = toFile ? new FileOutputStream(downloadFile, status == 206) : null) {
            OutputStream out = ok && downloadStream != null ? downloadStream : file;
            byte[] buf = new byte[8192];
            // With a non-empty buffer, read returns at least one byte or -1 at end of stream.
            for (int n; !cancel[0] && (n = in.read(buf)) > 0; ) {
                // A download with no stream, file or sink is kept as text.
                if (out == null && sink == null) {
                    text.write(buf, 0, n);
                    continue;
                }
                if (out != null) {
                    out.write(buf, 0, n);
                }
                if (sink != null) {
                    // A copy is passed because buf is reused for the next read.
                    sink.report(Arrays.copyOf(buf, n), requestUrl, type, range, cancel);
                }
            }
        }
        // The text is empty when the data went to a stream, file or sink.
        byte[] bytes = text.toByteArray();
        if (transferredDataLimit > 0 && bytes.length > transferredDataLimit) {
            bytes = Arrays.copyOf(bytes, (int) transferredDataLimit);
        }
        // ISO-8859-1 maps each byte to one character. Under UTF-8, malformed bytes become U+FFFD.
        responseText = new String(bytes, useBinary ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
    }

    /** Starts a SOAP call. */
    protected void beginSoapRequest()
    {
        beginRequest();
        soapMethod = null;
        soapParams.setLength(0);
        returnEnvelope = false;
    }

    /** Names the web service method; resultPath receives the path of its result below the reply body. */
    protected void startSoapMethod(String method, TextBuffer resultPath)
    {
        soapMethod = method;
        // "GetListItems" gives "GetListItemsResponse/GetListItemsResult".
        resultPath.setText(method + "Response/" + method + "Result");
    }

    /** Adds a parameter holding text. */
    protected void addSoapParam(String name, String value)
    {
        TextBuffer escaped = new TextBuffer();
        escaped.appendXmlEscaped(value == null ? "" : value);
        addSoapXmlParam(name, escaped.getText());
    }

    /** Adds a parameter holding XML as given. */
    protected void addSoapXmlParam(String name, String xml)
    {
        // The name and the XML go in unescaped, so the XML must be well-formed or the whole
        // envelope is.
        soapParams.append('<').append(name).append('>').append(xml).append("</").append(name).append('>');
    }

    /** Whether the reply envelope stays as the response text once it is read. */
    protected void setReturnEnvelope(boolean value)
    {
        returnEnvelope = value;
    }

    /**
     * Posts the SOAP call to url with the site's cookies and reads the reply. A fault is raised as
     * an error. items receives the elements at path below the reply body ("*" matches any
     * element), and item their parent, the container that holds them.
     */
    protected void connectWithCookies(String url, String path) throws MetadataException
    {
        requestUrl = url;
        contentType = "text/xml; charset=utf-8";
        // The settings' credentials replace any that were applied earlier for this request.
        applyUserName(user);
        applyPassword(password);
        applyRequestSettings();
        // The method element comes from startSoapMethod; without it the element is written as
        // "null".
        requestBody = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + soapMethod + " xmlns=\""
            + SOAP_NS + "\">" + soapParams + "</" + soapMethod + "></soap:Body></soap:Envelope>")
            .getBytes(StandardCharsets.UTF_8);
        // send is used instead of sendRequest so that a non-2xx reply carrying a SOAP fault
        // reports the fault's message.
        int status = send(2);
        Element body = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // A reply with a DOCTYPE fails to parse, leaves body null and is reported as an HTTP
            // error below.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            Element root = dbf.newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(responseText.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
            // Body and Fault are found by local name, because the parser is not namespace-aware
            // and the prefix varies.
            body = child(root, "Body");
        } catch (Exception e) {
            // not XML: reported by the status below
        }
        Element fault = body == null ? null : child(body, "Fault");
        if (fault != null) {
            // An errorstring anywhere in the fault is preferred and faultstring is the fallback.
            // Both can be empty, which gives an empty message.
            String message = textOf(fault, "errorstring");
            throw ErrorFactory.error(message.length() > 0 ? message : textOf(fault, "faultstring"));
        }
        // A 2xx reply without a Body is an error too.
        if (status / 100 != 2 || body == null) {
            throw ErrorFactory.error("HTTP " + status + " from " + url + ". " + responseText);
        }
        List<Element> level = new ArrayList<>(List.of(body));
        Element container = null;
        // Empty segments are skipped, so leading, trailing or doubled slashes do no harm. An empty
        // path gives items [Body] and item null.
        for (String segment : path.split("/")) {
            if (segment.length() == 0) {
                continue;
            }
            List<Element> next = new ArrayList<>();
            for (Element e : level) {
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    // Apart from "*", a segment must match the tag name exactly, prefix included
                    // ("rs:data"), unlike the Body and Fault lookup.
                    if (n instanceof Element && (segment.equals("*") || segment.equals(((Element) n).getTagName()))) {
                        next.add((Element) n);
                    }
                }
            }
            container = level.isEmpty() ? null : level.get(0);
            level = next;
        }
        items = level;
        item = container;
        // Unless it was asked for, the envelope is dropped once its items have been taken.
        if (!returnEnvelope) {
            responseText = "";
        }
    }

    /** An attribute of the current item; "" when absent. */
    protected String getItemAttribute(String name)
    {
        return item == null ? "" : item.getAttribute(name);
    }

    private static String localName(Node n)
    {
        String name = n.getNodeName();
        // With no colon, indexOf gives -1 and the whole name is kept.
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element child(Element parent, String local)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName(n).equals(local)) {
                return (Element) n;
            }
        }
        return null;
    }

    // the text of the first element below root with that local name
    private static String textOf(Element root, String local)
    {
        // The elements are searched in document order at any depth, so the first match wins.
        org.w3c.dom.NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (localName(all.item(i)).equals(local)) {
                return all.item(i).getTextContent().trim();
            }
        }
        return "";
    }
}
