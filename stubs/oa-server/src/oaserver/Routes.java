package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Sends each request to the handler registered for its exact path (leading slashes folded into one). */
final class Routes implements HttpHandler {

    /** One endpoint. */
    interface Handler {
        void handle(Call c) throws IOException;
    }

    private final State state;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    Routes(State state) {
        this.state = state;
    }

    /** Serves path (e.g. "/base/authoriza/login/getTimestamp.htm") for any method. */
    void add(String path, Handler handler) {
        if (handlers.putIfAbsent(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    /** Like add, for a path that needs the session of a logged-in user (else a code 401 answer). */
    void addLoggedIn(String path, Handler handler) {
        add(path, c -> {
            if (c.user() == null) {
                c.fail(401, "未登录或登录已过期");
            } else {
                handler.handle(c);
            }
        });
    }

    /**
     * The decoded path to look up. Host + a stored path that kept its leading "/" reaches the
     * server as "//upload/...", which java.net.URI reads as an authority ("upload") and a path;
     * such a request is served as "/upload/...".
     */
    static String path(URI uri) {
        String raw = uri.toString();
        if (!raw.startsWith("//")) {
            return uri.getPath();
        }
        int end = raw.length();
        for (char stop : new char[]{'?', '#'}) {
            int at = raw.indexOf(stop);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        int start = 0;
        while (start + 1 < end && raw.charAt(start + 1) == '/') {
            start++;
        }
        return URI.create(raw.substring(start, end)).getPath();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, state);
            String path = path(exchange.getRequestURI());
            Handler handler = handlers.get(path);
            if (handler == null) {
                call.send(404, 404, "no such path: " + path, null);
            } else {
                handler.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                new Call(exchange, state).send(500, 500, String.valueOf(e), null);
            } catch (Exception ignored) {
                // the answer had already started
            }
        } finally {
            exchange.close();
        }
    }
}
