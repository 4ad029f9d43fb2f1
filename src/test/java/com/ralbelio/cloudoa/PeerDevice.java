package com.ralbelio.cloudoa;

import com.ralbelio.cloudoa.utils.Comments;
import com.tencent.imsdk.ImClient;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Another device of a user, speaking to the stub servers directly: sets up what that user did elsewhere, or
 * reads that user's view. It never polls the IM server, so the app's delivery stays whole.
 */
final class PeerDevice {
    private static final ObjectMapper JSON = new ObjectMapper();

    private PeerDevice() {
    }

    /** Calls path under /im/ as the IM user with this identifier; the answer's data. */
    static Object im(String identifier, String path, Object... keysAndValues) {
        Map<?, ?> login = (Map<?, ?>) post(ImClient.base() + "login", null, null, json(ImClient.body("identifier", identifier)));
        return post(ImClient.base() + path, "X-Im-Token", (String) login.get("token"), json(ImClient.body(keysAndValues)));
    }

    /** Posts a form to the OA server's path as the user with this login name (password 123456); the answer's data. */
    static Object oa(String userCode, String path, String... keysAndValues) {
        String stamp = (String) post(Comments.getHost() + "base/authoriza/login/getTimestamp.htm", null, null, null);
        HttpURLConnection login = open(Comments.getHost() + "base/authoriza/loginExt/userLoginPhone.htm", null, null,
                form("userCode", userCode, "password", md5(md5("123456") + stamp)));
        answer(login);
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        return post(Comments.getHost() + path, "Cookie", cookie, form(keysAndValues));
    }

    private static byte[] json(Object body) {
        try {
            return JSON.writeValueAsBytes(body);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] form(String... keysAndValues) {
        StringBuilder out = new StringBuilder();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                out.append(out.length() == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object post(String url, String header, String value, byte[] body) {
        return answer(open(url, header, value, body));
    }

    private static HttpURLConnection open(String url, String header, String value, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (header != null) {
                c.setRequestProperty(header, value);
            }
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                if (body.length > 0 && body[0] != '{') {
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            return c;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Object answer(HttpURLConnection c) {
        try (InputStream in = c.getInputStream()) {
            Map<?, ?> answer = JSON.readValue(in, LinkedHashMap.class);
            if (((Number) answer.get("code")).intValue() != 0) {
                throw new AssertionError(c.getURL() + ": " + answer);
            }
            return answer.get("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
