// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's API over HTTP from an in-memory store, always as {code, msg, data} (code 0 =
 * success), and serves stored images under /files/ there and on an HTTPS listener.
 */
public final class StubServer {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Path tlsDir = Files.createTempDirectory("stubserver-tls");
    private final Store store;
    private final Router router = new Router();

    private StubServer(int port) throws Exception {
        Tls.Identity id = Tls.selfSigned(tlsDir);
        Tls.trustInThisProcess(tlsDir, id.certificate());
        https = HttpsServer.create(new InetSocketAddress(0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(id.context()));
        https.createContext("/files/", this::handle);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        store = new Store(() -> https.getAddress().getPort(), () -> http.getAddress().getPort());
        ContentApi content = new ContentApi(store);
        TopicApi topics = new TopicApi(store);
        new AccountApi(store).register(router);
        content.register(router);
        topics.register(router);
        loadSeed(Path.of(System.getProperty("stub.seed", "stubs/server/seed.json")), content, topics);
        http.setExecutor(pool);
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    /** Starts on {@code port} (0 = any free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend failed to start: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(Integer.getInteger("stub.port", 8080));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in backend listening on " + s.baseUrl()
                + " (files also on https://localhost:" + s.tlsPort() + "/files/)");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Port of the HTTPS listener that serves /files/. */
    public int tlsPort() {
        return https.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    /** The last SMS code "sent" to the number and not yet used, or null. */
    public String lastSmsCode(String phone) {
        return store.smsCodes.get(phone);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        tlsDir.resolve("stub.p12").toFile().delete();
        tlsDir.resolve("trust.p12").toFile().delete();
        tlsDir.toFile().delete();
    }

    private static final class Seed {
        List<Models.Group> groups = new ArrayList<>();
        List<Models.Hotline> hotlines = new ArrayList<>();
    }

    /** Groups and hotlines, listed in file order; a group without a logo gets a drawn one. */
    private void loadSeed(Path file, ContentApi content, TopicApi topics) throws IOException {
        if (!Files.exists(file)) {
            System.err.println("[stub] no seed file at " + file.toAbsolutePath() + "; starting empty");
            return;
        }
        Seed seed = GSON.fromJson(Files.readString(file), Seed.class);
        seed.groups.forEach(g -> store.reserveId(g.key = g.id));
        seed.hotlines.forEach(h -> store.reserveId(h.key = h.id));
        for (int i = seed.groups.size() - 1; i >= 0; i--) { // a board shows the last added first
            Models.Group g = seed.groups.get(i);
            if (g.logo.isBlank()) g.logo = store.saveFile("logo.png", "image/png", ContentApi.png(g.name));
            topics.groups.add(g);
        }
        for (int i = seed.hotlines.size() - 1; i >= 0; i--) content.hotlines.add(seed.hotlines.get(i));
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Store.Blob blob = store.files.get(path.substring(7));
                if (blob == null || !ex.getRequestMethod().matches("GET|HEAD")) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, blob.type(), blob.bytes());
                return;
            }
            int status = 200;
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Req r = Req.read(ex);
                // Stand-in setting for trying the app's error path: every request to this path is refused.
                if (r.path.equals(System.getProperty("stub.failPath"))) throw new Fail("服务器繁忙，请稍后再试");
                Object data;
                synchronized (store) {
                    data = router.dispatch(r);
                }
                envelope.put("code", 0);
                envelope.put("msg", "success");
                envelope.put("data", data);
            } catch (Fail f) {
                status = f.httpStatus;
                envelope.put("code", f.code);
                envelope.put("msg", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                envelope.put("code", 500);
                envelope.put("msg", "服务器内部错误：" + e);
            }
            envelope.putIfAbsent("data", null);
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) ex.getResponseBody().write(body);
    }
}
