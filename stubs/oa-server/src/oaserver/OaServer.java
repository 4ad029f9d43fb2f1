package oaserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stub OA server the app talks to, on 127.0.0.1 only. Its state lives in memory, seeded from
 * stubs/oa-server/seed.json (or the file named by the system property oaserver.seed), and every
 * answer is computed from that state and the request. Each area of the app registers its paths
 * through one class (AccountApi, ...); README.md beside this folder lists the paths.
 */
public final class OaServer {

    public static final int DEFAULT_PORT = 8089;

    private static OaServer sShared;

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;

    private OaServer(HttpServer http, ExecutorService pool, State state) {
        this.http = http;
        this.pool = pool;
        this.state = state;
    }

    /** Starts a server on the given port of 127.0.0.1 (0 = a free port). */
    public static OaServer start(int port) {
        State state = State.load(System.getProperty("oaserver.seed", "stubs/oa-server/seed.json"));
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        Routes routes = new Routes(state);
        routes.add("/ping", c -> c.ok("oaserver"));
        new AccountApi(state).register(routes);
        state.permissions().register(routes);
        new FileApi(state).register(routes);
        new RegisterApi(state).register(routes);
        new ApprovalApi(state).register(routes);
        new ContactApi(state).register(routes);
        new DocumentApi(state).register(routes);
        new EmailApi(state).register(routes);
        new AttendanceApi(state).register(routes);
        new CloudDiskApi(state).register(routes);
        new NoticeApi(state).register(routes);
        new DailyApi(state).register(routes);
        new MissionApi(state).register(routes);
        new ArchivesApi(state).register(routes);
        new ProfileApi(state).register(routes);
        new MeetingApi(state).register(routes);
        http.createContext("/", routes);
        oaserver.im.ImApi.register(http, state.users());

        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "oaserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        return new OaServer(http, pool, state);
    }

    /**
     * The server that tests share: starts one on the default port unless a server already
     * answers GET /ping there. Returns the server started here, or null when another one answers.
     */
    public static synchronized OaServer ensureStarted() {
        if (sShared != null) {
            return sShared;
        }
        int port = Integer.getInteger("oaserver.port", DEFAULT_PORT);
        if (answersPing(port)) {
            return null;
        }
        try {
            sShared = start(port);
        } catch (UncheckedIOException e) {
            if (answersPing(port)) {
                return null;
            }
            throw e;
        }
        return sShared;
    }

    private static boolean answersPing(int port) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ping").openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(3000);
            int status = conn.getResponseCode();
            conn.disconnect();
            return status == 200;
        } catch (IOException e) {
            return false;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (OaServer.class) {
            if (sShared == this) {
                sShared = null;
            }
        }
    }

    State state() {
        return state;
    }

    public static void main(String[] args) {
        OaServer server = start(Integer.getInteger("oaserver.port", DEFAULT_PORT));
        System.out.println("OA server listening on http://127.0.0.1:" + server.port() + "/");
    }
}
