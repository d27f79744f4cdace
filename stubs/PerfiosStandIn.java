/*
 * STAND-IN, for local runs and tests only: a small working replacement for the two servers the
 * service calls and that can't be had here, the bank-statement-analysis provider's API and the LOS
 * (the loan system that callbacks are forwarded to). It is not the provider's code.
 *
 * Start it from the project root with `java stubs/PerfiosStandIn.java`; it listens on
 * localhost:8089, the address the seeded settings name, and keeps everything in memory. It checks
 * each request's signature with the throwaway key pair of stubs/keys (401 when it is missing or
 * wrong), keeps the transactions it is asked to make, and answers 404 for one it doesn't know.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PerfiosStandIn {

    static final String SIGNED_HEADERS = "host;x-perfios-content-sha256;x-perfios-date";
    /**
     * A fixed list: both institution routes answer only from these three, filtered by type
     * regardless of case, where the provider answers with the institutions it supports. Any other
     * type gives an empty list.
     */
    static final List<Map<String, Object>> INSTITUTIONS = List.of(
            Map.of("id", "101", "name", "Acme Bank", "institutionType", "STATEMENT"),
            Map.of("id", "102", "name", "Beta Bank", "institutionType", "NETBANKING"),
            Map.of("id", "103", "name", "Gamma Bank", "institutionType", "STATEMENT"));

    final Map<String, Map<String, Object>> transactions = new ConcurrentHashMap<>();
    final List<Object> callbacks = new ArrayList<>();
    final AtomicInteger sequence = new AtomicInteger();
    final PublicKey publicKey;
    final PrivateKey privateKey;

    /** A request that ends with this status and body. */
    static class Answer extends RuntimeException {
        final int status;
        final byte[] body;
        final String type;

        Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Answer(int status, String type, byte[] body) {
            super(null, null, false, false);
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static void main(String[] args) throws Exception {
        String keys = args.length > 0 ? args[0] : "stubs/keys";
        PerfiosStandIn standIn = new PerfiosStandIn(keys);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("stand-in listening on http://localhost:8089");
    }

    PerfiosStandIn(String keys) throws Exception {
        try (InputStream in = Files.newInputStream(Paths.get(keys, "certificate.pem"))) {
            publicKey = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
        }
        String pem = Files.readString(Paths.get(keys, "private_key.pem")).replaceAll("-----[A-Z ]+-----|\\s", "");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }

    void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/los/")) {
                answer = los(exchange.getRequestMethod(), body);
            } else if (path.startsWith("/bsa/v2.1/")) {
                answer = v2(path.substring("/bsa/v2.1/".length()), body);
            } else if (path.startsWith("/bsa/v1/")) {
                verifyV1(exchange, body);
                answer = v1(exchange, path.split("/"), body);
            } else {
                answer = new Answer(404, "application/json", error("NotFound", "no such path: " + path));
            }
        } catch (Answer a) {
            answer = a;
        } catch (Exception e) {
            answer = new Answer(400, "application/json", error("BadRequest", String.valueOf(e.getMessage())));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.status == 204 ? -1 : answer.body.length);
        if (answer.status != 204) {
            exchange.getResponseBody().write(answer.body);
        }
        exchange.close();
    }

    // ---- v1: JSON requests signed with the X-Perfios-* headers

    void verifyV1(HttpExchange exchange, byte[] body) throws Exception {
        String date = exchange.getRequestHeaders().getFirst("X-Perfios-Date");
        String contentSha = exchange.getRequestHeaders().getFirst("X-Perfios-Content-Sha256");
        String signature = exchange.getRequestHeaders().getFirst("X-Perfios-Signature");
        if (date == null || contentSha == null || signature == null || signature.isEmpty()) {
            throw unauthorized("missing signature headers");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.startsWith("multipart/");
        if (!multipart && !contentSha.equals(sha256Hex(new String(body, StandardCharsets.UTF_8)))) {
            throw unauthorized("X-Perfios-Content-Sha256 is not the sha256 of the body");
        }
        String canonicalRequest = String.join("\n", exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                canonicalQuery(exchange.getRequestURI().getRawQuery()),
                "host:" + exchange.getRequestHeaders().getFirst("Host"),
                "x-perfios-content-sha256:" + contentSha, "x-perfios-date:" + date, SIGNED_HEADERS, contentSha);
        String stringToSign = "PERFIOS-RSA-SHA256\n" + date + "\n" + sha256Hex(canonicalRequest);
        Signature verifier = Signature.getInstance("RSASSA-PSS");
        verifier.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        verifier.initVerify(publicKey);
        verifier.update(stringToSign.getBytes(StandardCharsets.UTF_8));
        boolean valid;
        try {
            valid = verifier.verify(HexFormat.of().parseHex(signature));
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) {
            throw unauthorized("signature does not match the request");
        }
    }

    static String canonicalQuery(String rawQuery) {
        Map<String, String> params = new TreeMap<>(queryParams(rawQuery));
        return params.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    static Map<String, String> queryParams(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Routes /bsa/v1/{organisation}/... by method and path. */
    @SuppressWarnings("unchecked")
    Answer v1(HttpExchange exchange, String[] segments, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        String route = String.join("/", java.util.Arrays.copyOfRange(segments, 4, segments.length));
        String json = new String(body, StandardCharsets.UTF_8);
        if (route.equals("institutions") && method.equals("GET")) {
            String type = queryParams(exchange.getRequestURI().getRawQuery()).getOrDefault("processingType", "");
            return ok(Map.of("Institution", INSTITUTIONS.stream()
                    .filter(i -> type.equalsIgnoreCase((String) i.get("institutionType"))).collect(Collectors.toList())));
        }
        if (method.equals("POST") && (route.equals("transactions") || route.equals("transactions/link")
                || route.equals("transactions/ephemeral-link"))) {
            Map<String, Object> payload = (Map<String, Object>) ((Map<String, Object>) Json.parse(json)).get("payload");
            Map<String, Object> txn = create(payload == null ? Map.of() : payload);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("perfiosTransactionId", txn.get("perfiosTransactionId"));
            reply.put("txnId", txn.get("txnId"));
            reply.put("status", txn.get("status"));
            if (!route.equals("transactions")) {
                reply.put("url", "http://localhost:8089/link/" + txn.get("perfiosTransactionId"));
            }
            return ok(reply);
        }
        if (route.equals("transactions/reprocess") && method.equals("POST")) {
            Map<String, Object> txn = find((String) ((Map<String, Object>) Json.parse(json)).get("perfiosTransactionId"), false);
            txn.put("status", "processing");
            return ok(Map.of("perfiosTransactionId", txn.get("perfiosTransactionId"), "status", txn.get("status")));
        }
        if (segments.length < 6 || !segments[4].equals("transactions")) {
            throw new Answer(404, "application/json", error("NotFound", "no such path"));
        }
        Map<String, Object> txn = find(segments[5], false);
        String action = segments.length > 6 ? segments[6] : "";
        switch (method + " " + action) {
            case "DELETE ":
                transactions.remove(segments[5]);
                return new Answer(204, "application/json", new byte[0]);
            case "POST files":
                // Only the file's name and size are kept, never its content, and fileIds count up
                // per transaction: F1, F2 and so on.
                Map<String, Object> file = multipartFile(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                List<Map<String, Object>> files = (List<Map<String, Object>>) txn.get("files");
                file.put("fileId", "F" + (files.size() + 1));
                files.add(file);
                return new Answer(202, "application/json", Json.write(file));
            case "POST process":
                txn.put("status", "processing");
                txn.put("processRequest", Json.parse(json));
                return ok(Map.of("perfiosTransactionId", segments[5], "status", txn.get("status")));
            case "POST report-generation":
                // The transaction completes at once with no analysis run; this is the only route
                // here that sets completed.
                txn.put("status", "completed");
                return new Answer(202, "application/json", Json.write(Map.of("perfiosTransactionId", segments[5], "status", "completed")));
            case "GET status":
                return ok(txn);
            case "GET reports":
            case "GET retrieve-reports":
                String types = queryParams(exchange.getRequestURI().getRawQuery()).getOrDefault("types", "json");
                return new Answer(200, "application/zip", reportZip(txn, types.split(",")));
            default:
                throw new Answer(404, "application/json", error("NotFound", "no such path"));
        }
    }

    Map<String, Object> create(Map<String, Object> fields) {
        Map<String, Object> txn = new LinkedHashMap<>();
        // Ids come from an in-memory counter that starts again with each run, so the first id is
        // PTX00001.
        String id = "PTX" + String.format("%05d", sequence.incrementAndGet());
        txn.put("perfiosTransactionId", id);
        txn.put("txnId", fields.get("txnId"));
        txn.put("status", "pending");
        txn.put("createdAt", Instant.now().toString());
        txn.put("fields", fields);
        txn.put("files", new ArrayList<>());
        transactions.put(id, txn);
        return txn;
    }

    Map<String, Object> find(String id, boolean xml) {
        Map<String, Object> txn = id == null ? null : transactions.get(id);
        if (txn == null) {
            throw xml ? new Answer(404, "application/xml", xmlError("NotFound", "no transaction " + id))
                    : new Answer(404, "application/json", error("NotFound", "no transaction " + id));
        }
        return txn;
    }

    /** One zip entry a report type, each the transaction's stored data. */
    static byte[] reportZip(Map<String, Object> txn, String[] types) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Each requested type gets its own entry holding the same JSON of the stored
            // transaction. For example, types=xlsx,json gives PTX00001.xlsx and PTX00001.json with
            // equal bytes, not an xlsx file.
            for (String type : types) {
                zip.putNextEntry(new ZipEntry(txn.get("perfiosTransactionId") + "." + type.trim()));
                zip.write(Json.write(txn));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The name and size of the "file" part of a multipart body. */
    static Map<String, Object> multipartFile(String contentType, byte[] body) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = headerEnd < 0 ? "" : part.substring(0, headerEnd);
            if (!headers.contains("name=\"file\"")) {
                continue;
            }
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("fileName", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            file.put("size", part.length() - headerEnd - 4 - 2);
            return file;
        }
        throw new Answer(400, "application/json", error("BadRequest", "no file part"));
    }

    // ---- v2.1: form posts of an XML payload and its signature

    Answer v2(String route, byte[] body) throws Exception {
        Map<String, String> form = queryParams(new String(body, StandardCharsets.UTF_8));
        String payload = form.get("payload");
        if (payload == null || !verifyV2(payload, form.get("signature"))) {
            throw new Answer(401, "application/xml", xmlError("Unauthorized", "signature does not match the payload"));
        }
        Element xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        switch (route) {
            case "start": {
                Map<String, Object> fields = fields(xml);
                fields.put("emailId", decryptEmail(text(xml, "emailId")));
                Map<String, Object> txn = create(fields);
                return ok(Map.of("perfiosTransactionId", txn.get("perfiosTransactionId"), "txnId", String.valueOf(txn.get("txnId")),
                        "emailId", String.valueOf(fields.get("emailId")), "productType", String.valueOf(fields.get("productType"))));
            }
            case "link": {
                Map<String, Object> fields = fields(xml);
                fields.put("emailId", decryptEmail(text(xml, "emailId")));
                return xmlOk("<Success><url>http://localhost:8089/link/" + create(fields).get("perfiosTransactionId") + "</url></Success>");
            }
            case "txnstatus": {
                String txnId = text(xml, "txnId");
                Map<String, Object> txn = transactions.values().stream().filter(t -> txnId != null && txnId.equals(t.get("txnId")))
                        .reduce((first, second) -> second)
                        .orElseThrow(() -> new Answer(404, "application/xml", xmlError("NotFound", "no transaction for " + txnId)));
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> files = (List<Map<String, Object>>) txn.get("files");
                StringBuilder parts = new StringBuilder();
                for (Map<String, Object> file : files) {
                    parts.append("<Part perfiosTransactionId=\"").append(txn.get("perfiosTransactionId"))
                            .append("\" perfTxnId=\"").append(file.get("fileId")).append("\" status=\"").append(txn.get("status")).append("\"/>");
                }
                boolean processing = txn.get("status").equals("pending") || txn.get("status").equals("processing");
                // Here parts always equals files, and each part carries the whole transaction's
                // status.
                return xmlOk("<Status txnId=\"" + txnId + "\" files=\"" + files.size() + "\" parts=\"" + files.size()
                        + "\" processing=\"" + processing + "\">" + parts + "</Status>");
            }
            case "bulkstatus": {
                Instant start = Instant.parse(text(xml, "startTime"));
                Instant end = Instant.parse(text(xml, "endTime"));
                List<Map<String, Object>> found = transactions.values().stream().filter(t -> {
                    Instant created = Instant.parse((String) t.get("createdAt"));
                    return !created.isBefore(start) && !created.isAfter(end);
                }).map(t -> {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("perfiosTransactionId", t.get("perfiosTransactionId"));
                    row.put("txnId", t.get("txnId"));
                    row.put("status", t.get("status"));
                    return row;
                }).collect(Collectors.toList());
                return ok(Map.of("transactions", found));
            }
            case "report": {
                Map<String, Object> txn = find(text(xml, "perfiosTransactionId"), true);
                String type = text(xml, "reportType");
                return new Answer(200, "application/zip", reportZip(txn, new String[] { type == null ? "json" : type }));
            }
            case "delete":
                find(text(xml, "perfiosTransactionId"), true);
                transactions.remove(text(xml, "perfiosTransactionId"));
                return xmlOk("<Status>Success</Status>");
            case "review":
                find(text(xml, "perfiosTransactionId"), true).put("status", "reviewRequested");
                return xmlOk("<Status>Success</Status>");
            case "institutions": {
                String destination = text(xml, "destination");
                StringBuilder list = new StringBuilder("<Institutions>");
                INSTITUTIONS.stream().filter(i -> ((String) i.get("institutionType")).equalsIgnoreCase(destination))
                        .forEach(i -> list.append("<Institution><id>").append(i.get("id")).append("</id><name>").append(i.get("name"))
                                .append("</name><institutionType>").append(i.get("institutionType")).append("</institutionType></Institution>"));
                return xmlOk(list.append("</Institutions>").toString());
            }
            case "reprocess": {
                Map<String, Object> txn = find(text(xml, "perfiosTransactionId"), true);
                txn.put("status", "processing");
                return xmlOk("<Status><perfiosTransactionId>" + txn.get("perfiosTransactionId") + "</perfiosTransactionId></Status>");
            }
            default:
                throw new Answer(404, "application/xml", xmlError("NotFound", "no such path"));
        }
    }

    /** The signature must decrypt with the public key to the SHA-1 hex of the payload. */
    boolean verifyV2(String payload, String signature) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            String digest = new String(cipher.doFinal(HexFormat.of().parseHex(signature)), StandardCharsets.UTF_8);
            return digest.equals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(payload.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return false;
        }
    }

    String decryptEmail(String encrypted) throws Exception {
        if (encrypted == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    static Map<String, Object> fields(Element xml) {
        Map<String, Object> fields = new LinkedHashMap<>();
        NodeList children = xml.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                fields.put(children.item(i).getNodeName(), children.item(i).getTextContent());
            }
        }
        return fields;
    }

    static String text(Element xml, String name) {
        NodeList nodes = xml.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    // ---- LOS: keeps each forwarded callback; GET lists them

    Answer los(String method, byte[] body) {
        synchronized (callbacks) {
            if (method.equals("GET")) {
                return ok(Map.of("callbacks", new ArrayList<>(callbacks)));
            }
            Object callback = Json.parse(new String(body, StandardCharsets.UTF_8));
            callbacks.add(callback);
            return ok(Map.of("received", String.valueOf(((Map<?, ?>) callback).get("perfiosTransactionId"))));
        }
    }

    // ---- answers

    static Answer ok(Object json) {
        return new Answer(200, "application/json", Json.write(json));
    }

    static Answer xmlOk(String xml) {
        return new Answer(200, "application/xml", xml);
    }

    static Answer unauthorized(String message) {
        return new Answer(401, "application/json", error("Unauthorized", message));
    }

    static String error(String code, String message) {
        return new String(Json.write(Map.of("code", code, "message", message)), StandardCharsets.UTF_8);
    }

    static String xmlError(String code, String message) {
        return "<Error><code>" + code + "</code><message>" + message + "</message></Error>";
    }

    static String sha256Hex(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Just enough JSON for the stand-in: objects, arrays, strings, numbers, booleans and null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) {
                throw new IllegalArgumentException("trailing text in JSON at " + json.i);
            }
            return value;
        }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("bad JSON object at " + i);
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("bad JSON array at " + i);
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] { "true", "false", "null" }) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) {
                throw new IllegalArgumentException("bad JSON value at " + i);
            }
            // Every number becomes a Double, so very long integers lose digits.
            return Double.valueOf(s.substring(start, i));
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                        default: break;
                    }
                }
                sb.append(c);
            }
            i++;
            return sb.toString();
        }

        void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " in JSON at " + (i - 1));
            }
        }

        void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static byte[] write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString().getBytes(StandardCharsets.UTF_8);
        }

        static void write(Object value, StringBuilder sb) {
            if (value instanceof Map) {
                sb.append('{');
                String comma = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    sb.append(comma);
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    comma = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String comma = "";
                for (Object item : (List<?>) value) {
                    sb.append(comma);
                    write(item, sb);
                    comma = ",";
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
                sb.append(((Double) value).longValue());
            } else {
                sb.append(value);
            }
        }
    }
}
