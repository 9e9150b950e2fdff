// Part of the stand-in backend for the app: a replacement for the app's real server, which can't be had.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.MultipartReader;
import okio.Buffer;

/** One API request, read in full: query (and plain multipart/form fields), uploads, JSON body, token. */
final class Req {
    /** A multipart part that carried a filename. */
    record Upload(String filename, String type, byte[] bytes) {}

    final String method;
    final String path; // without the leading and trailing "/"
    final String token; // the raw Authorization header, or null
    final Map<String, String> params = new HashMap<>();
    final Map<String, String> pathVars = new HashMap<>();
    final List<Upload> uploads = new ArrayList<>();
    private final byte[] body;

    private Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        auth = auth == null ? "" : auth.replaceFirst("(?i)^Bearer ", "").trim();
        token = auth.isEmpty() ? null : auth;
        body = ex.getRequestBody().readAllBytes();
        parseQuery(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) readMultipart(type);
    }

    static Req read(HttpExchange ex) throws IOException {
        return new Req(ex);
    }

    private void parseQuery(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void readMultipart(String contentType) throws IOException {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null) throw new Fail("上传格式错误");
        try (MultipartReader reader = new MultipartReader(new Buffer().write(body), boundary)) {
            MultipartReader.Part next;
            while ((next = reader.nextPart()) != null) {
                try (MultipartReader.Part part = next) {
                    String disposition = part.headers().get("Content-Disposition");
                    String name = headerParam(disposition, "name");
                    String filename = headerParam(disposition, "filename");
                    byte[] bytes = part.body().readByteArray();
                    if (filename != null) {
                        uploads.add(new Upload(filename, part.headers().get("Content-Type"), bytes));
                    } else if (name != null) {
                        params.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    /** Reads `key=value` or `key="value"` out of a header such as Content-Disposition. */
    private static String headerParam(String header, String key) {
        if (header == null) return null;
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + key + "\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))").matcher(header);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2).trim();
    }

    /** A query (or form) parameter, "" when absent. */
    String q(String name) {
        return params.getOrDefault(name, "");
    }

    /**
     * A parameter that the app URL-encodes itself before Retrofit encodes it again: decoded a second
     * time. A value that is not valid percent-encoding is kept as it came.
     */
    String qDecodedTwice(String name) {
        return decode(q(name));
    }

    boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.isEmpty() && !v.equals("null");
    }

    long num(String name, long fallback) {
        return has(name) ? parse(q(name), name) : fallback;
    }

    long num(String name) {
        if (!has(name)) throw Fail.badParam(name);
        return parse(q(name), name);
    }

    long pathNum(String name) {
        return parse(pathVars.get(name), name);
    }

    private static long parse(String value, String name) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw Fail.badParam(name);
        }
    }

    /** The body as a JSON object; an empty object when there is none. */
    JsonObject json() {
        if (body.length == 0) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // fall through to the error below
        }
        throw new Fail("请求内容格式错误");
    }

    /** The JSON field {@code name} as a string, "" when absent or not a plain value. */
    static String field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }
}
