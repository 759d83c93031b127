// Stand-in for the app's server (http://api.example:8888; api.example -> 127.0.0.1 through -Djdk.net.hosts.file).
// A small working HTTP server, JDK only (com.sun.net.httpserver), state in memory. A verification code is printed to
// stdout ("verification code for <account>: <code>") instead of being sent by SMS or mail.
// Start: `java -cp target/classes com.eldevik.stubserver.ApiServer [port]`, or in-process from tests: ApiServer.startIfNeeded().
package com.eldevik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP front of the stub server: every request is a POST with a JSON body (an empty body counts as {}), every answer is
 * JSON with "errno" as a string. Paths are normalised (repeated slashes collapsed, trailing slash added), so the
 * app's "//run/get_plan_progress/" reaches "/run/get_plan_progress/".
 * GET /offlinemap/<city code>/ streams a city's offline map package ({@link OfflineMapFiles}).
 * Test-only endpoints, answered to loopback clients only: /stub/reset/ and /stub/last_code/ {"account"} (used by
 * {@link #reset()} and {@link #lastCodeFor(String)} when the port is served by another copy of this class, e.g. another
 * process or another Robolectric sandbox class loader).
 */
public final class ApiServer {

    public static final int DEFAULT_PORT = 8888;

    private static final ApiLogic LOGIC = new ApiLogic();

    private static HttpServer server;
    private static ExecutorService executor;
    private static int port = DEFAULT_PORT;

    private ApiServer() {
    }

    /** Plain JVM entry: `java -cp target/classes com.eldevik.stubserver.ApiServer [port]`. */
    public static void main(String[] args) throws Exception {
        int p = DEFAULT_PORT;
        if (args.length > 0) {
            p = Integer.parseInt(args[0].trim());
        }
        synchronized (ApiServer.class) {
            start(p, false);
        }
        System.out.println("stub server listening on " + p);
        System.out.flush();
        // the dispatcher thread started from this (non-daemon) thread keeps the JVM alive
    }

    /**
     * Starts the server in-process on the default port (daemon threads). Idempotent; if the port is already taken
     * (another stub server process, or a copy of this class in another class loader), it just returns.
     */
    public static synchronized void startIfNeeded() {
        if (server != null) {
            return;
        }
        try {
            start(DEFAULT_PORT, true);
            System.out.println("stub server listening on " + DEFAULT_PORT);
            System.out.flush();
        } catch (BindException e) {
            port = DEFAULT_PORT; // served elsewhere: reset()/lastCodeFor() talk to it over HTTP
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + DEFAULT_PORT, e);
        }
    }

    /** Stops the in-process server (if this copy runs one). State is kept; see {@link #reset()}. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Clears all state: users, codes, sessions, user info, records, plan progress, files, heart rates. */
    public static void reset() {
        boolean local;
        synchronized (ApiServer.class) {
            local = server != null;
        }
        if (!local) {
            callServingCopy("/stub/reset/", new LinkedHashMap<String, Object>());
        }
        LOGIC.reset();
        OfflineMapFiles.held = false;
    }

    /**
     * Test hook (this copy only): while held, each offline map transfer (GET /offlinemap/<code>/) stops after its first
     * chunk until released, so that a test sees a download running and can pause it.
     */
    public static void holdOfflineMapData(boolean hold) {
        OfflineMapFiles.held = hold;
    }

    /** The last verification code issued for the account (null if none). */
    @SuppressWarnings("unchecked")
    public static String lastCodeFor(String account) {
        boolean local;
        synchronized (ApiServer.class) {
            local = server != null;
        }
        if (!local) {
            Map<String, Object> req = new LinkedHashMap<>();
            req.put("account", account);
            Map<String, Object> answer = callServingCopy("/stub/last_code/", req);
            if (answer != null && answer.get("code") instanceof String) {
                return (String) answer.get("code");
            }
        }
        return LOGIC.lastCodeFor(account);
    }

    // ------------------------------------------------------------------ internals

    private static void start(int p, boolean daemon) throws IOException {
        final HttpServer s = HttpServer.create(new InetSocketAddress(address(), p), 0);
        final AtomicInteger count = new AtomicInteger();
        ExecutorService ex = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        s.setExecutor(ex);
        s.createContext("/", new Handler());
        s.createContext("/offlinemap/", new OfflineMapFiles());
        if (daemon) {
            // the HTTP dispatcher thread inherits the daemon flag of the thread that calls start()
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    s.start();
                }
            }, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            s.start();
        }
        server = s;
        executor = ex;
        port = p;
    }

    /**
     * The path as sent. A request target such as "//run/get_plan_progress/" parses as a network-path reference
     * (authority "run"), so the authority is put back in front of the path.
     */
    static String requestPath(URI uri) {
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            return "//" + uri.getRawAuthority() + (uri.getRawPath() == null ? "" : uri.getRawPath());
        }
        return uri.getRawPath();
    }

    static String normalisePath(String raw) {
        String path = raw == null || raw.isEmpty() ? "/" : raw;
        path = path.replaceAll("/{2,}", "/");
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = normalisePath(requestPath(exchange.getRequestURI()));
                String body = readBody(exchange.getRequestBody());
                ApiLogic.Reply reply;
                if (path.startsWith("/stub/")) {
                    reply = testEndpoint(exchange, path, body);
                } else {
                    List<String> cookies = exchange.getRequestHeaders().get("Cookie");
                    String cookie = cookies == null ? null : String.join("; ", cookies);
                    reply = LOGIC.handle(path, body, cookie);
                }
                System.out.println("stub server: " + exchange.getRequestMethod() + " " + path + " -> errno "
                        + reply.errno());
                byte[] out = Json.write(reply.body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                if (reply.setCookie != null) {
                    exchange.getResponseHeaders().set("Set-Cookie", reply.setCookie);
                }
                exchange.sendResponseHeaders(reply.status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            } catch (RuntimeException e) {
                e.printStackTrace();
                byte[] out = "{\"errno\":\"1\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(500, out.length);
                exchange.getResponseBody().write(out);
            } finally {
                exchange.close();
            }
        }
    }

    private static ApiLogic.Reply testEndpoint(HttpExchange exchange, String path, String body) {
        if (!exchange.getRemoteAddress().getAddress().isLoopbackAddress()) {
            return new ApiLogic.Reply(404, ApiLogic.FAILURE);
        }
        if (path.equals("/stub/reset/")) {
            LOGIC.reset();
            return new ApiLogic.Reply(200, ApiLogic.OK);
        }
        if (path.equals("/stub/last_code/")) {
            try {
                Object req = Json.parse(body.trim().isEmpty() ? "{}" : body);
                Object account = req instanceof Map ? ((Map<?, ?>) req).get("account") : null;
                String code = account instanceof String ? LOGIC.lastCodeFor((String) account) : null;
                return new ApiLogic.Reply(200, code == null ? ApiLogic.FAILURE : ApiLogic.OK)
                        .put("code", code == null ? Json.NULL : code);
            } catch (Json.ParseException e) {
                return new ApiLogic.Reply(200, ApiLogic.JSON_ERROR);
            }
        }
        return new ApiLogic.Reply(404, ApiLogic.FAILURE);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The address api.example resolves to (the hosts file points it at a loopback address), else loopback. */
    private static InetAddress address() {
        try {
            return InetAddress.getByName("api.example");
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /** POSTs to the copy that serves the port (loopback address, no name lookup); null if it cannot be reached. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> callServingCopy(String path, Map<String, Object> req) {
        HttpURLConnection c = null;
        try {
            URL url = new URL("http", address().getHostAddress(), port, path);
            c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = c.getOutputStream();
            os.write(Json.write(req).getBytes(StandardCharsets.UTF_8));
            os.close();
            if (c.getResponseCode() != 200) {
                return null;
            }
            Object answer = Json.parse(readBody(c.getInputStream()));
            return answer instanceof Map ? (Map<String, Object>) answer : null;
        } catch (IOException | Json.ParseException | RuntimeException e) {
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
