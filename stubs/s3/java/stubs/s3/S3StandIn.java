/*
 * Requests go through one synchronized handler that checks the access key and bucket, then
 * dispatches on method and query to start, fill, complete or abort an upload held in memory. After
 * start(), object() and openUploads() expose the resulting state.
 */
package stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for an S3-compatible object store (no S3 server runs here): a JDK HTTP server on
 * 127.0.0.1 with a free port that serves the multipart upload calls of the S3 REST API,
 * path-style (CreateMultipartUpload, UploadPart, CompleteMultipartUpload,
 * AbortMultipartUpload), over the buckets, uploads and objects it holds. It takes requests
 * signed with its one access key, and keeps S3's rules that every part but the last is at
 * least 5 MiB and that the completed parts match the stored ones.
 */
public final class S3StandIn {
    private static final String NS = " xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"";
    private static final int MIN_PART = 5 * 1024 * 1024;

    private final String accessKey;
    private final Set<String> buckets = new HashSet<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();  // upload id -> parts
    private final Map<String, byte[]> objects = new HashMap<>();                   // "bucket/key" -> bytes
    private HttpServer server;

    public S3StandIn(String accessKey, String... buckets) {
        this.accessKey = accessKey;
        this.buckets.addAll(java.util.List.of(buckets));
    }

    /** Starts on a free port and returns the endpoint URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored object's bytes, or null. */
    public synchronized byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** How many uploads are initiated and neither completed nor aborted. */
    public synchronized int openUploads() {
        return uploads.size();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("aws-chunked".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = unchunk(body);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Only the access key in the credential is checked, and the signature, date and region
            // are not verified, unlike S3, which rejects a request whose SigV4 signature does not
            // match.
            if (auth == null || !auth.contains("Credential=" + accessKey + "/")) {
                error(ex, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
                return;
            }
            String path = ex.getRequestURI().getPath().substring(1);
            int slash = path.indexOf('/');
            String bucket = slash < 0 ? path : path.substring(0, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
            if (!buckets.contains(bucket)) {
                error(ex, 404, "NoSuchBucket", "The specified bucket does not exist");
                return;
            }
            String id = query.get("uploadId");
            TreeMap<Integer, byte[]> parts = id == null ? null : uploads.get(id);
            String method = ex.getRequestMethod();
            if (method.equals("POST") && query.containsKey("uploads")) {
                id = UUID.randomUUID().toString();
                uploads.put(id, new TreeMap<>());
                reply(ex, 200, "<InitiateMultipartUploadResult" + NS + "><Bucket>" + bucket + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
            } else if (id != null && parts == null) {
                error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
            } else if (method.equals("PUT") && id != null) {
                parts.put(Integer.parseInt(query.get("partNumber")), body);
                ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                reply(ex, 200, "");
            } else if (method.equals("POST") && id != null) {
                complete(ex, bucket, key, id, parts, body);
            } else if (method.equals("DELETE") && id != null) {
                uploads.remove(id);
                reply(ex, 204, "");
            } else {
                // Every other request, GetObject and PutObject included, gets 501 here, where S3
                // would serve it.
                error(ex, 501, "NotImplemented", "A header you provided implies functionality that is not implemented");
            }
        } catch (Exception e) {
            error(ex, 500, "InternalError", String.valueOf(e));
        }
    }

    private void complete(HttpExchange ex, String bucket, String key, String id, TreeMap<Integer, byte[]> parts,
                          byte[] body) throws Exception {
        NodeList listed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(body)).getElementsByTagName("Part");
        ByteArrayOutputStream object = new ByteArrayOutputStream();
        StringBuilder md5s = new StringBuilder();
        // Part order is not checked, and an empty part list completes to an empty object, whereas
        // S3 answers InvalidPartOrder and MalformedXML.
        for (int i = 0; i < listed.getLength(); i++) {
            Element p = (Element) listed.item(i);
            byte[] data = parts.get(Integer.parseInt(text(p, "PartNumber")));
            if (data == null || !text(p, "ETag").equals("\"" + md5(data) + "\"")) {
                error(ex, 400, "InvalidPart", "One or more of the specified parts could not be found.");
                return;
            }
            if (i < listed.getLength() - 1 && data.length < MIN_PART) {
                error(ex, 400, "EntityTooSmall", "Your proposed upload is smaller than the minimum allowed object size.");
                return;
            }
            object.write(data);
            // The multipart ETag here is the MD5 of the concatenated hex strings of the part MD5s,
            // while S3 hashes the concatenated binary digests, so the values differ from real
            // ones.
            md5s.append(md5(data));
        }
        uploads.remove(id);
        objects.put(bucket + "/" + key, object.toByteArray());
        reply(ex, 200, "<CompleteMultipartUploadResult" + NS + "><Bucket>" + bucket + "</Bucket><Key>" + key
            + "</Key><ETag>\"" + md5(md5s.toString().getBytes(StandardCharsets.UTF_8)) + "-" + listed.getLength()
            + "\"</ETag></CompleteMultipartUploadResult>");
    }

    // aws-chunked body: "size-in-hex;chunk-signature=...\r\n" data "\r\n" ..., ending with a 0-size chunk
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (true) {
            int eol = pos;
            while (body[eol] != '\r') {
                eol++;
            }
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
    }

    private static String text(Element e, String name) {
        return e.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    private static String md5(byte[] data) throws Exception {
        return java.util.HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        reply(ex, status, "<Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>");
    }

    private static void reply(HttpExchange ex, int status, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
