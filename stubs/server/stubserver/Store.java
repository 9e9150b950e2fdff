// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;

/** Accounts, tokens, SMS codes, uploaded files and the id counter. Everything lives in memory. */
final class Store {
    static final class Account {
        final long id;
        String username;
        String mobile;
        String passwordHash = ""; // "" = no password set yet (registered by SMS)
        String avatarUrl = "";

        Account(long id, String mobile) {
            this.id = id;
            this.mobile = mobile;
            this.username = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        }
    }

    record Blob(String type, byte[] bytes) {}

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Map<Long, Account> accounts = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    /** Read by tests from other threads, hence concurrent. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Served outside the request lock, hence concurrent. */
    final Map<String, Blob> files = new ConcurrentHashMap<>();
    private final IntSupplier tlsPort;
    private final IntSupplier httpPort;
    private long lastId;

    Store(IntSupplier tlsPort, IntSupplier httpPort) {
        this.tlsPort = tlsPort;
        this.httpPort = httpPort;
    }

    /** One counter for every kind of item, so ids never collide across kinds. */
    long nextId() {
        return ++lastId;
    }

    void reserveId(long id) {
        lastId = Math.max(lastId, id);
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    // ---- accounts and tokens

    /** The user behind the request's token, or the "logged out" failure. */
    Account user(Req r) {
        Long id = r.token == null ? null : tokens.get(r.token);
        Account a = id == null ? null : accounts.get(id);
        if (a == null) throw Fail.notLoggedIn();
        return a;
    }

    Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    Account register(String mobile) {
        Account a = new Account(nextId(), mobile);
        accounts.put(a.id, a);
        return a;
    }

    String newToken(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.id);
        return token;
    }

    void remove(Account a) {
        accounts.remove(a.id);
        tokens.values().removeIf(id -> id == a.id);
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- uploaded and generated files

    /** Keeps the bytes and returns the https URL they are served at. */
    String saveFile(String originalName, String type, byte[] bytes) {
        String ext = "bin";
        int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
        if (dot >= 0) ext = originalName.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (ext.isEmpty()) ext = "bin";
        String name = nextId() + "." + ext;
        String guessed = URLConnection.guessContentTypeFromName(name);
        if (guessed == null) guessed = type == null || type.contains("*") ? "application/octet-stream" : type;
        files.put(name, new Blob(guessed, bytes));
        return fileUrl(name);
    }

    String fileUrl(String name) {
        return "https://localhost:" + tlsPort.getAsInt() + "/files/" + name;
    }

    /** The same file on the plain listener, for images the app downloads itself (it does not trust the self-signed key). */
    String plainUrl(String url) {
        return url.replace("https://localhost:" + tlsPort.getAsInt(), "http://localhost:" + httpPort.getAsInt());
    }

    /** Stores every uploaded file of the request, in order, and returns their URLs. */
    List<String> saveUploads(Req r) {
        List<String> urls = new ArrayList<>();
        for (Req.Upload u : r.uploads) {
            if (u.bytes().length > 0) urls.add(saveFile(u.filename(), u.type(), u.bytes()));
        }
        return urls;
    }
}
