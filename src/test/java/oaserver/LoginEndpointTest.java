/*
 * Exercises the local OaServer over real HTTP, with a new server for each test. A timestamp is
 * fetched from the server before each login, and the password is sent as MD5 of MD5(password)
 * concatenated with that timestamp. A wrong password gives a non-zero code. The right one gives
 * code 0, the user id and a JSESSIONID cookie, and sending that cookie back makes getCurUser
 * return the same user's name. The helpers post URL-encoded forms, capture Set-Cookie when asked,
 * and parse each 200 response as a JSON map.
 */
package oaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The login endpoint takes MD5(MD5(password) + timestamp) and refuses any other hash. */
public class LoginEndpointTest {

    private OaServer server;

    @Before
    public void setUp() {
        server = OaServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginAcceptsTheSaltedHashAndRefusesAWrongPassword() throws IOException {
        // A fresh timestamp is fetched for each hash, so each login attempt has its own salt.
        String wrong = AccountApi.md5(AccountApi.md5("654321") + timestamp());
        Map<?, ?> refused = post("/base/authoriza/loginExt/userLoginPhone.htm", "userCode=zhangwei&password=" + wrong, null);
        assertNotEquals(0, refused.get("code"));

        String right = AccountApi.md5(AccountApi.md5("123456") + timestamp());
        String[] cookie = new String[1];
        Map<?, ?> accepted = post("/base/authoriza/loginExt/userLoginPhone.htm", "userCode=zhangwei&password=" + right, cookie);
        // Jackson reads small JSON integers as Integer, so the boxed literal 0 compares equal to
        // them.
        assertEquals(0, accepted.get("code"));
        assertEquals("1001", ((Map<?, ?>) accepted.get("data")).get("userId"));
        // The header is the assertion message, so a failure shows the Set-Cookie value received.
        assertTrue(cookie[0], cookie[0].startsWith("JSESSIONID="));

        // the session the login gave names the same user
        String session = cookie[0].split(";")[0];
        // Only the name=value pair before the first ';' is sent back, without attributes such as
        // Path.
        Map<?, ?> current = post("/base/authoriza/user/getCurUser.htm", "", null, session);
        assertEquals("张伟", ((Map<?, ?>) current.get("data")).get("userName"));
    }

    private String timestamp() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url("/base/authoriza/login/getTimestamp.htm").openConnection();
        // The data field must be a JSON string; for any other type the cast throws.
        return (String) read(conn).get("data");
    }

    private Map<?, ?> post(String path, String form, String[] setCookie) throws IOException {
        return post(path, form, setCookie, null);
    }

    private Map<?, ?> post(String path, String form, String[] setCookie, String cookie) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url(path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        // The form is written as UTF-8, and try-with-resources closes the body stream before the
        // response is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        Map<?, ?> answer = read(conn);
        if (setCookie != null) {
            setCookie[0] = conn.getHeaderField("Set-Cookie");
        }
        return answer;
    }

    private URL url(String path) throws IOException {
        return new URL("http://127.0.0.1:" + server.port() + path);
    }

    private static Map<?, ?> read(HttpURLConnection conn) throws IOException {
        // Any status other than 200 fails here, so a refused login must still come back as 200
        // with a non-zero code, as the wrong-password case does.
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return new ObjectMapper().readValue(in, Map.class);
        }
    }
}
