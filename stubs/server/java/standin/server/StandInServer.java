/*
 * Stand-in for the remote IoT platform (not rebuilt here): a small working HTTP server for tests and the start command.
 *
 * It answers the app's endpoints under http://127.0.0.1:<port>/Api/ from the seed file standin/seed.json (one account,
 * groups, devices of every type with nodes, factors, configs, rules, timings, cities) and from history, image reports
 * and operation logs generated from it at load time relative to now. Writes change the in-memory data, so later reads
 * show them. Placeholder PNG pictures for the image reports are served at /images/<name>.png.
 */
package standin.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

public final class StandInServer {

    /** For the tests: one request as received: path without the "/Api/" prefix, raw (still encoded) query, body as UTF-8 text. */
    public record Recorded(String method, String path, String query, String token, String contentType, String body) {
        /** A query or form-body parameter, decoded; null when absent. */
        public String param(String name) {
            Map<String, String> m = new HashMap<>();
            if (contentType != null && contentType.contains("form")) Api.Req.parseForm(body, m);
            Api.Req.parseForm(query, m);
            return m.get(name);
        }
    }

    private static StandInServer shared;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private final Map<String, byte[]> images = new HashMap<>();
    /** For the tests: the requests received since the last reset or clearRequests. */
    private final List<Recorded> recorded = new ArrayList<>();

    /** The shared instance of this class loader, started on 127.0.0.1 with a free port on first use. */
    public static synchronized StandInServer get() {
        if (shared == null) {
            // Started from a daemon thread: the server's dispatcher thread inherits that and never keeps the JVM alive.
            FutureTask<StandInServer> start = new FutureTask<>(() -> new StandInServer(0));
            Thread t = new Thread(start, "standin-server-start");
            t.setDaemon(true);
            t.start();
            try {
                shared = start.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return shared;
    }

    private StandInServer(int port) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        api = new Api(store);
        for (JsonElement e : store.seed.getAsJsonArray("images")) drawImage(e.getAsJsonObject());
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        System.setProperty("api.base.url", baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/Api/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Reloads the seed, regenerates the derived rows, forgets tokens and the recorded requests. */
    public void reset() {
        synchronized (api) {
            store.load();
        }
        clearRequests();
    }

    /** For the tests: the requests received, oldest first. */
    public List<Recorded> requests() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    /** For the tests: forgets the requests received. */
    public void clearRequests() {
        synchronized (recorded) {
            recorded.clear();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = ex.getRequestHeaders().getFirst("token");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String rel = path.startsWith("/Api/") ? path.substring(5) : path;
            synchronized (recorded) {
                recorded.add(new Recorded(ex.getRequestMethod(), rel, query, token, type, body));
            }
            if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                send(ex, "image/png", images.get(path.substring(8)));
                return;
            }
            String json = path.startsWith("/Api/")
                    ? api.handle(rel, query, token, type, body, ex.getRemoteAddress().getAddress().getHostAddress())
                    : api.envelope(404, "接口不存在: " + path, JsonNull.INSTANCE);
            send(ex, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : bytes.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 640x480 picture: one solid shape on a plain background. */
    private void drawImage(JsonObject spec) {
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(Store.str(spec, "bg")));
        g.fillRect(0, 0, 640, 480);
        g.setColor(Color.decode(Store.str(spec, "fg")));
        switch (Store.str(spec, "shape")) {
            case "circle": g.fillOval(200, 120, 240, 240); break;
            case "triangle": g.fillPolygon(new int[]{320, 180, 460}, new int[]{110, 370, 370}, 3); break;
            default: g.fillRect(190, 150, 260, 180);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        images.put(Store.str(spec, "name") + ".png", out.toByteArray());
    }

    /** Runs standalone on the port in args[0] (default 8080) until killed. */
    public static void main(String[] args) {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in IoT platform at " + s.baseUrl() + "  (login admin / 123456)");
    }
}
