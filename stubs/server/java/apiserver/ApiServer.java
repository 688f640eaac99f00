// Stand-in for the app's own API server: HTTPS on localhost, state in memory, routes on the path after /v1.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The running server. Every request is parsed into a {@link Req}, routed on its path after /v1 to
 * one handler, and answered with the JSON (or text) the handler returns. Uploaded images are
 * served from /img/.
 */
public final class ApiServer {

    /** One endpoint: reads the request, works on the store, returns JSON, text or a {@link Reply}. */
    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** The routing table the domain classes fill. */
    static final class Router {
        private final Map<String, String> methods = new HashMap<>();
        private final Map<String, Handler> handlers = new HashMap<>();

        void get(String path, Handler handler) {
            add("GET", path, handler);
        }

        void post(String path, Handler handler) {
            add("POST", path, handler);
        }

        private void add(String method, String path, Handler handler) {
            methods.put(path, method);
            handlers.put(path, handler);
        }
    }

    /** A response with a status other than 200, or a body that is not JSON. */
    static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Thrown by handlers to refuse a call (no session, not the owner, unknown item). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final String API_PREFIX = "/v1";
    /** Endpoints whose bodies the app sends unencoded (api.md §0). */
    private static final Set<String> RAW_BODIES = Set.of("/gps-add.php", "/gps-edit.php", "/guide-add.php",
            "/guide-edit.php", "/blog-add.php", "/blog-edit.php");
    private static final String IMAGE_PREFIX = "/img/";

    private final HttpsServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Router router = new Router();

    private ApiServer(HttpsServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        new Accounts(store).routes(router);
        new Lookups(store).routes(router);
        new Push(store).routes(router);
        new Community(store).routes(router);
        new Gallery(store).routes(router);
        new Blog(store).routes(router);
        new Bazaar(store).routes(router);
        new Stories(store).routes(router);
        new Chats(store).routes(router);
        new Gps(store).routes(router);
        new Misc(store).routes(router);
        new Notifications(store).routes(router);
        new Stats(store).routes(router);
    }

    public static ApiServer start(int port) {
        try {
            HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "apiserver");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            Store store = new Store("https://localhost:" + http.getAddress().getPort());
            ApiServer server = new ApiServer(http, pool, store);
            http.createContext("/", server::serve);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static SSLContext sslContext() {
        char[] password = "changeit".toCharArray();
        try (InputStream in = ApiServer.class.getResourceAsStream("/localhost.p12")) {
            if (in == null) {
                throw new IllegalStateException("key store /localhost.p12 not on the classpath");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String apiUrl() {
        return "https://localhost:" + port() + API_PREFIX;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("API server at " + server.apiUrl() + " (Ctrl+C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith(IMAGE_PREFIX)) {
                serveImage(exchange, path.substring(IMAGE_PREFIX.length()));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String route = path.startsWith(API_PREFIX) ? path.substring(API_PREFIX.length()) : "";
            Handler handler = router.handlers.get(route);
            if (handler == null) {
                send(exchange, 404, "text/plain", "No such endpoint: " + path);
                return;
            }
            String method = router.methods.get(route);
            if (!method.equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "Use " + method);
                return;
            }
            Req req = new Req(store, exchange.getRequestURI().getRawQuery(), body, RAW_BODIES.contains(route));
            Object result;
            synchronized (store) {
                try {
                    result = handler.handle(req);
                } catch (Fail fail) {
                    result = new Reply(fail.status, fail.getMessage());
                }
            }
            if (result instanceof Reply) {
                Reply reply = (Reply) result;
                send(exchange, reply.status, reply.body.startsWith("{") || reply.body.startsWith("[")
                        ? "application/json" : "text/plain", reply.body);
            } else if (result instanceof JSONObject || result instanceof JSONArray) {
                send(exchange, 200, "application/json", result.toString());
            } else {
                send(exchange, 200, "text/plain", result == null ? "" : result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        Store.Blob blob;
        synchronized (store) {
            blob = store.images.get(name);
        }
        if (blob == null) {
            send(exchange, 404, "text/plain", "No such image");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", blob.type);
        exchange.sendResponseHeaders(200, blob.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(blob.bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
