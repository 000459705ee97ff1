/*
 * Each request passes a Basic credential check and is then routed by path to the SOAP Lists
 * handler, the author.dll RPC handler or a download. All three look documents up by a
 * case-insensitive path built from library, folder and name. Items are numbered in the order
 * addDocument is called.
 */
package stubs.sharepoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

/**
 * Stand-in for a SharePoint site (no SharePoint server can be had here): a JDK HTTP server on
 * 127.0.0.1 with a free port that serves, from the libraries and documents it holds, the calls
 * the SharePoint list client makes: the Lists web service (SOAP GetListCollection and
 * GetListItems with row limit, paging and folder), the FrontPage RPC methods getDocsMetaInfo and
 * get document, and document downloads by URL or download.aspx with byte ranges. Given a user,
 * it asks for HTTP Basic credentials.
 */
public final class SharePointStandIn {
    private static final String PACKET = "<html><head><title>vermeer RPC packet</title></head>\n<body>\n";

    /** A document or folder: its library, its folder inside the library ("" at the top), name and bytes. */
    private static final class Doc {
        int id;
        String library;
        String dir;
        String name;
        String editor;
        byte[] content;

        String path() {
            return library + "/" + (dir.isEmpty() ? "" : dir + "/") + name;
        }
    }

    private final Map<String, String> libraries = new LinkedHashMap<>();  // title -> URL name
    private final List<Doc> docs = new ArrayList<>();
    private final String user;
    private final String password;
    private HttpServer server;

    /** A site that asks for these Basic credentials; a null user lets every request in. */
    public SharePointStandIn(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void addLibrary(String title, String urlName) {
        libraries.put(title, urlName);
    }

    /** Adds a document (content non-null) or a folder (content null) to the library's folder dir. */
    public void addDocument(String urlName, String dir, String name, String editor, byte[] content) {
        Doc d = new Doc();
        d.id = docs.size() + 1;
        d.library = urlName;
        d.dir = dir;
        d.name = name;
        d.editor = editor;
        d.content = content;
        docs.add(d);
    }

    /** Starts on a free port and returns the site URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (user != null && !("Basic " + Base64.getEncoder().encodeToString((user + ":" + password)
                    .getBytes(StandardCharsets.UTF_8))).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"site\"");
                reply(ex, 401, "text/plain", "401 UNAUTHORIZED".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/_vti_bin/Lists.asmx") && ex.getRequestMethod().equals("POST")) {
                soap(ex, body);
            } else if (path.equals("/_vti_bin/_vti_aut/author.dll") && ex.getRequestMethod().equals("POST")) {
                rpc(ex, new String(body, StandardCharsets.UTF_8).trim());
            } else if (path.equals("/_layouts/download.aspx")) {
                String q = ex.getRequestURI().getRawQuery();
                download(ex, URLDecoder.decode(q.substring(q.indexOf("SourceUrl=") + 10), StandardCharsets.UTF_8));
            } else {
                download(ex, path.substring(1));
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void soap(HttpExchange ex, byte[] body) throws Exception {
        Element call = firstChild(firstChild(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new java.io.ByteArrayInputStream(body)).getDocumentElement()));
        String method = call.getTagName();
        StringBuilder result = new StringBuilder();
        if (method.equals("GetListCollection")) {
            result.append("<Lists>");
            for (Map.Entry<String, String> lib : libraries.entrySet()) {
                result.append("<List Title=\"").append(esc(lib.getKey())).append("\" DefaultViewUrl=\"/")
                    .append(esc(lib.getValue())).append("/Forms/AllItems.aspx\" BaseType=\"1\" />");
            }
            result.append("</Lists>");
        } else if (method.equals("GetListItems")) {
            // Only listName, Folder, rowLimit and the paging position are read, and a CAML query,
            // view fields and query options are ignored, whereas SharePoint filters and shapes
            // rows by them.
            String list = param(call, "listName");
            String lib = libraries.containsKey(list) ? libraries.get(list)
                : libraries.containsValue(list) ? list : null;
            if (lib == null) {
                String fault = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type"
                    + " 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring><detail>"
                    + "<errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">List does not exist."
                    + "</errorstring></detail></soap:Fault>";
                reply(ex, 500, "text/xml; charset=utf-8", envelope(fault));
                return;
            }
            String folder = param(call, "Folder");
            String dir = folder.startsWith(lib + "/") ? folder.substring(lib.length() + 1) : "";
            String rows = param(call, "rowLimit");
            int limit = rows.isEmpty() ? 100 : Integer.parseInt(rows);
            Element paging = (Element) call.getElementsByTagName("Paging").item(0);
            String position = paging == null ? "" : paging.getAttribute("ListItemCollectionPositionNext");
            int after = position.contains("p_ID=") ? Integer.parseInt(position.replaceAll(".*p_ID=(\\d+).*", "$1")) : 0;
            StringBuilder data = new StringBuilder();
            int count = 0;
            String next = "";
            for (Doc d : docs) {
                if (!d.library.equals(lib) || !d.dir.equals(dir) || d.id <= after) {
                    continue;
                }
                if (count == limit) {
                    next = " ListItemCollectionPositionNext=\"Paged=TRUE&amp;p_ID=" + after + "\"";
                    break;
                }
                count++;
                after = d.id;
                String id = d.id + ";#";
                // Every row carries the same fixed created and modified times and the same editor
                // lookup id, and uses the item id as its hidden version, where SharePoint reports
                // each item's own values.
                data.append("<z:row ows_ID=\"").append(d.id).append("\" ows_LinkFilename=\"").append(esc(d.name))
                    .append("\" ows_FileRef=\"").append(id).append(esc(d.path()))
                    .append("\" ows_Created_x0020_Date=\"").append(id).append("2024-03-01 10:00:00")
                    .append("\" ows_Last_x0020_Modified=\"").append(id).append("2024-04-02 12:30:00")
                    .append("\" ows_Editor=\"7;#").append(esc(d.editor))
                    .append("\" ows_owshiddenversion=\"").append(d.id).append("\" ows_FSObjType=\"").append(id)
                    .append(d.content == null ? "1" : "0").append("\" />");
            }
            result.append("<listitems xmlns:s=\"uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882\" xmlns:rs=\"urn:schemas-")
                .append("microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\"><rs:data ItemCount=\"").append(count)
                .append("\"").append(next).append(">").append(data).append("</rs:data></listitems>");
        } else {
            reply(ex, 500, "text/plain", ("Unsupported method " + method).getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"http://schemas.microsoft"
            + ".com/sharepoint/soap/\"><" + method + "Result>" + result + "</" + method + "Result></" + method
            + "Response>"));
    }

    // FrontPage RPC: "method=name:version&param=value..."; values may be URL-encoded
    private void rpc(HttpExchange ex, String body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String method = params.get("method");
        method = method.substring(0, method.indexOf(':'));
        // Only one URL is taken from url_list, by stripping its outer brackets, while
        // getDocsMetaInfo in SharePoint accepts several. A folder gets the not-found status here,
        // and urldirs is left empty.
        String url = method.equals("getDocsMetaInfo")
            ? params.get("url_list").replaceAll("^\\[|\\]$", "").replace("\\[", "[").replace("\\]", "]")
            : params.get("document_name");
        Doc d = find(url);
        StringBuilder out = new StringBuilder(PACKET).append("<p>method=").append(method).append(":16.0.0.0\n");
        if (d == null || d.content == null) {
            out.append("<p>status=\n<ul>\n<li>status=589826\n<li>osstatus=0\n<li>msg=The file '").append(url)
                .append("' does not exist.\n<li>osmsg=\n</ul>\n</body>\n</html>\n");
            reply(ex, 200, "application/x-vermeer-rpc", out.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String meta = "<li>document_name=" + d.path() + "\n<li>meta_info=\n<ul>\n<li>vti_filesize\n<li>IR|"
            + d.content.length + "\n<li>vti_author\n<li>SR|" + d.editor + "\n</ul>\n</ul>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (method.equals("getDocsMetaInfo")) {
            out.append("<p>document_list=\n<ul>\n<ul>\n").append(meta).append("</ul>\n<p>urldirs=\n<ul>\n</ul>\n");
            out.append("</body>\n</html>\n");
            bytes.write(out.toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("get document")) {
            out.append("<p>message=successfully retrieved document '").append(d.path()).append("'\n<p>document=\n<ul>\n");
            out.append(meta).append("</body>\n</html>\n");
            bytes.write(out.toString().getBytes(StandardCharsets.UTF_8));
            bytes.write(d.content);
        } else {
            reply(ex, 501, "text/plain", ("Unsupported method " + method).getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(ex, 200, "application/x-vermeer-rpc", bytes.toByteArray());
    }

    // a document's bytes; a valid "bytes=first-[last]" range gives 206 with that part
    private void download(HttpExchange ex, String url) throws IOException {
        Doc d = find(url);
        if (d == null || d.content == null) {
            reply(ex, 404, "text/plain", "404 NOT FOUND".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        // Suffix ranges such as bytes=-500 and multi-range requests fall through to a full 200
        // response, whereas HTTP defines them as valid ranges.
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] ends = range.substring(6).split("-", -1);
            int first = Integer.parseInt(ends[0]);
            int last = ends[1].isEmpty() ? d.content.length - 1 : Math.min(Integer.parseInt(ends[1]), d.content.length - 1);
            if (first >= d.content.length) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + d.content.length);
                reply(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + first + "-" + last + "/" + d.content.length);
            reply(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(d.content, first, last + 1));
            return;
        }
        reply(ex, 200, "application/octet-stream", d.content);
    }

    private Doc find(String url) {
        for (Doc d : docs) {
            if (d.path().equalsIgnoreCase(url)) {
                return d;
            }
        }
        return null;
    }

    private static Element firstChild(Element e) {
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String param(Element call, String name) {
        org.w3c.dom.NodeList nodes = call.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org"
            + "/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
