package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Sends each request to the handler registered for its exact path. */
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

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, state);
            Handler handler = handlers.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                call.send(404, 404, "no such path: " + exchange.getRequestURI().getPath(), null);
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
