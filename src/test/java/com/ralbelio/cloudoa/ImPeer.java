package com.ralbelio.cloudoa;

import com.tencent.imsdk.ImClient;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Another device of an IM user, speaking to the stub server's IM part directly (never polling, so the app's
 * delivery stays whole): sets up what that user did elsewhere, or reads that user's view.
 */
final class ImPeer {
    private static final ObjectMapper JSON = new ObjectMapper();

    private ImPeer() {
    }

    /** Calls path under /im/ as the user with the IM identifier; the answer's data. */
    static Object call(String identifier, String path, Object... keysAndValues) {
        Map<?, ?> login = (Map<?, ?>) post("login", null, ImClient.body("identifier", identifier));
        return post(path, (String) login.get("token"), ImClient.body(keysAndValues));
    }

    private static Object post(String path, String token, Map<String, Object> body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ImClient.base() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) {
                c.setRequestProperty("X-Im-Token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(JSON.writeValueAsBytes(body));
            }
            Map<?, ?> answer;
            try (InputStream in = c.getInputStream()) {
                answer = JSON.readValue(in, LinkedHashMap.class);
            }
            if (((Number) answer.get("code")).intValue() != 0) {
                throw new AssertionError("/im/" + path + ": " + answer);
            }
            return answer.get("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
