package com.ralbelio.base.utils.network.httplibslc;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP exchanges with the server, carrying the session: every request sends the session cookie
 * once a login answer has set one, and every answer that sets it again updates it.
 */
public final class HttpRequest {

    /** Name of the session cookie. */
    public static final String JSESSIONID_NAME = "JSESSIONID";
    /** Cookie name under which requests made outside this class send the session id. */
    public static final String SESSIONID_name = JSESSIONID_NAME;
    /** The session id, null before a login. */
    public static String JSESSIONID = null;

    private static final int TIMEOUT_MILLIS = 20 * 1000;
    private static final String CHARSET = "UTF-8";

    private HttpRequest() {
    }

    /** An answer whose HTTP status is not 200. */
    public static class ServerErrorException extends IOException {
        public final int status;

        public ServerErrorException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The parameters URL-encoded as name=value pairs joined with '&'; a null value is sent empty. */
    private static String encodeParams(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), CHARSET)).append('=')
                        .append(value == null ? "" : URLEncoder.encode(String.valueOf(value), CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The URL with the parameters added to its query string. */
    public static String generatReqUrl(String url, Map<String, String> params) {
        String query = encodeParams(params);
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static String doGet(String url, Map<?, ?> params) throws IOException {
        String query = encodeParams(params);
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        return exchange(open(fullUrl, "GET"), null);
    }

    /** POST of the parameters as an application/x-www-form-urlencoded body. */
    public static String doPost(String url, Map<?, ?> params) throws IOException {
        HttpURLConnection conn = open(url, "POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        return exchange(conn, encodeParams(params).getBytes(CHARSET));
    }

    /** POST of a JSON body. */
    public static String doPostJson(String url, String json) throws IOException {
        HttpURLConnection conn = open(url, "POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        return exchange(conn, (json == null ? "" : json).getBytes(CHARSET));
    }

    /** A connection to url that carries the session cookie; the caller sends it with exchange. */
    static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        if (!TextUtils.isEmpty(JSESSIONID)) {
            conn.setRequestProperty("Cookie", JSESSIONID_NAME + "=" + JSESSIONID);
        }
        return conn;
    }

    /**
     * Sends body (none for null), reads the answer and keeps the session id it sets.
     *
     * @return the answer's body as text
     * @throws ServerErrorException when the HTTP status is not 200
     */
    static String exchange(HttpURLConnection conn, byte[] body) throws IOException {
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    keepSession(header.getValue());
                }
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ServerErrorException(status, status + " " + conn.getResponseMessage());
            }
            return readText(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static void keepSession(List<String> setCookies) {
        for (String setCookie : setCookies) {
            for (String item : setCookie.split(";")) {
                String pair = item.trim();
                if (pair.startsWith(JSESSIONID_NAME + "=")) {
                    JSESSIONID = pair.substring(JSESSIONID_NAME.length() + 1);
                }
            }
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
