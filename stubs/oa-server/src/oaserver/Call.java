package oaserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request and its answer: the parameters (query string, form body, JSON body or the text
 * fields of a multipart body), the uploaded files, the session's user, and the answer: the
 * envelope {"code", "msg", "data"}, or a page or a file's bytes.
 */
final class Call {

    private final HttpExchange exchange;
    private final State state;
    private Map<String, String> params;
    private Object json;
    private byte[] body;
    private List<Multipart.Part> parts;

    Call(HttpExchange exchange, State state) {
        this.exchange = exchange;
        this.state = state;
    }

    String method() {
        return exchange.getRequestMethod();
    }

    /** A parameter from the query string, a form body or the top level of a JSON body. */
    String param(String name) {
        return params().get(name);
    }

    Map<String, String> params() {
        if (params == null) {
            params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = readBody();
            if (type != null && type.startsWith("application/json")) {
                json = body.isEmpty() ? null : State.readJson(body);
                if (json instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                        Object v = e.getValue();
                        if (v == null || v instanceof Map || v instanceof List) {
                            continue;
                        }
                        params.put(String.valueOf(e.getKey()), String.valueOf(v));
                    }
                }
            } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            } else if (type.startsWith("multipart/form-data")) {
                for (Multipart.Part part : parts()) {
                    if (part.fileName == null) {
                        params.put(part.name, part.text());
                    }
                }
            }
        }
        return params;
    }

    /** The parsed JSON body (maps, lists, strings, numbers), or null. */
    Object json() {
        params();
        return json;
    }

    private String readBody() {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The raw request body (a multipart upload, a form with repeated names); read once. */
    byte[] body() {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return body;
    }

    /** The parts of a multipart/form-data body (text fields and files); empty for other bodies. */
    List<Multipart.Part> parts() {
        if (parts == null) {
            String boundary = Multipart.boundary(exchange.getRequestHeaders().getFirst("Content-Type"));
            parts = boundary == null ? new ArrayList<>() : Multipart.parse(body(), boundary);
        }
        return parts;
    }

    /** The uploaded files of the multipart body (its parts with a file name), in order. */
    List<Multipart.Part> files() {
        List<Multipart.Part> files = new ArrayList<>();
        for (Multipart.Part part : parts()) {
            if (part.fileName != null) {
                files.add(part);
            }
        }
        return files;
    }

    /** The uploaded file of the multipart body under this part name, or null. */
    Multipart.Part file(String name) {
        for (Multipart.Part part : files()) {
            if (part.name.equals(name)) {
                return part;
            }
        }
        return null;
    }

    /** The request's query string, still URL-encoded, or null. */
    String rawQuery() {
        return exchange.getRequestURI().getRawQuery();
    }

    /** A header of the request, or null. */
    String requestHeader(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The JSESSIONID the request carries, or null. */
    String sessionId() {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("JSESSIONID=")) {
                    return p.substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    /** The logged-in user of this request's session, or null. */
    Map<String, Object> user() {
        return state.sessionUser(sessionId());
    }

    void setCookie(String name, String value) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
    }

    void ok(Object data) throws IOException {
        send(200, 0, "ok", data);
    }

    /** A refusal: code other than 0, explained in msg. */
    void fail(int code, String msg) throws IOException {
        send(200, code, msg, null);
    }

    /** Sets a header of the answer (e.g. Content-Disposition); call before the answer is sent. */
    void setHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    /** An answer that is no envelope: a picture, a downloaded file, a page, with its content type. */
    void sendRaw(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A web page as the answer: HTTP 200, text/html in UTF-8. */
    void html(String page) throws IOException {
        sendRaw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, int code, String msg, Object data) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", data);
        byte[] bytes = State.writeJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
