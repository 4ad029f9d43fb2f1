package com.ralbelio.cloudoa;

import com.tencent.imsdk.ImClient;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Another device of an IM user, speaking to the stub IM server directly: sets up what that user did elsewhere, or
 * reads that user's view. It never polls the IM server, so the app's delivery stays whole.
 */
final class PeerDevice {
    private static final ObjectMapper JSON = new ObjectMapper();

    private PeerDevice() {
    }

    /** Calls path under /im/ as the IM user with this identifier; the answer's data. */
    static Object im(String identifier, String path, Object... keysAndValues) {
        Map<?, ?> login = (Map<?, ?>) post(ImClient.base() + "login", null, ImClient.body("identifier", identifier));
        return post(ImClient.base() + path, (String) login.get("token"), ImClient.body(keysAndValues));
    }

    /** Logs the IM user in on another device of this platform (the app's SDK logs in as "Android"). */
    static void loginOn(String platform, String identifier) {
        post(ImClient.base() + "login", null, ImClient.body("identifier", identifier, "platform", platform));
    }

    private static Object post(String url, String token, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (token != null) {
                c.setRequestProperty("X-Im-Token", token);
            }
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(JSON.writeValueAsBytes(body));
            }
            try (InputStream in = c.getInputStream()) {
                Map<?, ?> answer = JSON.readValue(in, LinkedHashMap.class);
                if (((Number) answer.get("code")).intValue() != 0) {
                    throw new AssertionError(url + ": " + answer);
                }
                return answer.get("data");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
