/*
 * Runs JsonLoader against an in-process HTTP server on a free loopback port with three endpoints,
 * and records every callback in results. load issues one request and then spins the main looper
 * until a new result appears, since answers come back on the main thread. The first test checks
 * that a parsed envelope and its request code arrive. It also checks that the login answer's
 * cookie lands in HttpRequest.JSESSIONID and goes out on the next request. The second test sends a
 * 500 status and a closed port down the failure path.
 */
package com.ralbelio.base.utils.network.jsonpaser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.utils.network.httplibslc.HttpRequest;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.type.TypeReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** JsonLoader against a small server: the envelope, the session cookie, and the failure path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonLoaderTest {

    private HttpServer server;
    private String base;
    /**
     * Each entry is {"ok", data, requestCode} or {"failed", code, requestCode}. load returns the
     * one appended after its call.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final JsonLoaderCallBack callBack = new JsonLoaderCallBack() {
        @Override
        public void onJsonDataGetSuccess(Object data, int requestCode) {
            results.add(new Object[]{"ok", data, requestCode});
        }

        @Override
        public void onJsonDataGetFailed(int code, String msg, int requestCode) {
            results.add(new Object[]{"failed", code, requestCode});
        }
    };

    @Before
    public void startServer() throws IOException {
        // The static session is cleared so one test's cookie cannot reach another's Cookie header;
        // stopServer clears it again.
        HttpRequest.JSESSIONID = null;
        // the app's web pages (URLFragment) install a cookie handler for the whole JVM; this test checks what
        // JsonLoader itself sends
        java.net.CookieHandler.setDefault(null);
        // Port 0 lets the system pick a free port; base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", new HttpHandler() { // echoes the form body, sets the session
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The form is put into the JSON unescaped. This works for "userCode=li+si", which
                // has no quote or backslash.
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
                answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"form\":\"" + form + "\"}}");
            }
        });
        server.createContext("/whoami", new HttpHandler() { // the cookie and query it got, in a refusal
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A refusal sent with status 200 and code 7. getFirst returns null with no Cookie
                // header, and that would then show as the text "null".
                answer(exchange, 200, "{\"code\":7,\"msg\":\"no\",\"data\":{\"cookie\":\""
                        + exchange.getRequestHeaders().getFirst("Cookie") + "\",\"query\":\""
                        + exchange.getRequestURI().getRawQuery() + "\"}}");
            }
        });
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A non-JSON body with status 500, to reach the failure path.
                answer(exchange, 500, "oops");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        HttpRequest.JSESSIONID = null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // The length is the UTF-8 byte count, not the character count, so the fixed-length body
        // matches what is written.
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The anonymous TypeReference subclass keeps the full generic type, so data arrives as
     * VitoJsonTemplateBean<Map<String, String>>. params may be null.
     */
    private Object[] load(String path, Map<String, String> params, JsonLoader.MethodType method, int requestCode) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = base + path;
        rv.requestDataMap = params;
        // The size before the call tells the wait loop when this request's callback has arrived.
        int before = results.size();
        new JsonLoader(RuntimeEnvironment.getApplication(), callBack).load(rv, null,
                new TypeReference<VitoJsonTemplateBean<Map<String, String>>>() {
                }, method, requestCode);
        // Ten-second limit. If no callback comes, the loop ends and results.get(before) throws,
        // failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (results.size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); // the answer is posted to the main thread
            // yield gives the loader's own thread room to finish the request.
            Thread.yield();
        }
        return results.get(before);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void answersArriveParsedWithTheirRequestCodeAndTheSessionGoesAlong() {
        Map<String, String> form = new HashMap<>();
        form.put("userCode", "li si");
        // A POST is expected to send the map form-encoded, with the space in "li si" as '+'.
        Object[] login = load("/login", form, JsonLoader.MethodType.MethodType_Post, 3);
        assertEquals("ok", login[0]);
        assertEquals(3, login[2]);
        VitoJsonTemplateBean<Map<String, String>> envelope = (VitoJsonTemplateBean<Map<String, String>>) login[1];
        assertEquals(0, envelope.getCode());
        assertEquals("userCode=li+si", envelope.getData().get("form"));
        // "s1" is the value from the Set-Cookie header "JSESSIONID=s1; Path=/", with its
        // attributes dropped.
        assertEquals("s1", HttpRequest.JSESSIONID);

        // a refusal is an answer too: the page gets the envelope and reads its code
        Map<String, String> query = new HashMap<>();
        query.put("pageNo", "2");
        // A GET is expected to put the map in the query string, which /whoami echoes back.
        Object[] who = load("/whoami", query, JsonLoader.MethodType.MethodType_Get, 4);
        assertEquals("ok", who[0]);
        envelope = (VitoJsonTemplateBean<Map<String, String>>) who[1];
        assertEquals(7, envelope.getCode());
        // The cookie echoed back shows that the session stored by the login went with the next
        // request.
        assertEquals("JSESSIONID=s1", envelope.getData().get("cookie"));
        assertEquals("pageNo=2", envelope.getData().get("query"));
    }

    @Test
    public void aServerErrorAndAnUnreachableHostGoToTheFailurePath() throws IOException {
        // With status 500, the failure callback gets 500 as its code.
        Object[] broken = load("/broken", null, JsonLoader.MethodType.MethodType_Post, 5);
        assertEquals("failed", broken[0]);
        assertEquals(500, broken[1]);
        assertEquals(5, broken[2]);

        // Binding port 0 and then closing the socket yields a port with no listener, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        base = "http://127.0.0.1:" + closedPort;
        Object[] unreachable = load("/login", null, JsonLoader.MethodType.MethodType_Post, 6);
        assertEquals("failed", unreachable[0]);
        // A failure with no HTTP answer is expected to report code -1.
        assertEquals(-1, unreachable[1]);
        assertEquals(6, unreachable[2]);
    }
}
