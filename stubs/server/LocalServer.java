/*
 * Local stand-in for the remote services the app talks to, run on this machine (JDK only):
 *  - the app's own server: update config (POST /app/config), feedback (POST /app/feedback) and the
 *    agreement pages (GET /h5/privacy_agreement, /h5/user_agreement);
 *  - the AI image / translation platform: access tokens (/oauth/2.0/token), the image effects
 *    (/rest/2.0/image-process/v1/<effect>) and picture translation (/file/2.0/mt/pictrans/v1).
 * The effects are plain picture transforms made with ImageIO, not the platform's models.
 * The update config is read from stubs/server/config.json on every request, so it can be edited while the
 * server runs; tests can also set it with setConfig.
 *
 * Run alone: java stubs/server/LocalServer.java [port]   (default 18765, the app's server_base_url setting)
 * In tests:  val s = LocalServer.start(18765); ... s.stop(0)   (the class is in the unnamed package: Kotlin tests
 *            use it without an import)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class LocalServer {

    public static final int DEFAULT_PORT = 18765;

    private static final Map<String, String> configOverrides = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<>());
    // Issued tokens outlive a restart of the server in the same JVM, like the platform's 30-day tokens.
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    // Log ids are large numbers, never the small values the client treats specially.
    private static final AtomicLong logIds = new AtomicLong(1_000_000_000_000L);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("LocalServer listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts a fresh server (no config overrides, no stored feedback) on 127.0.0.1:port. */
    public static HttpServer start(int port) throws IOException {
        configOverrides.clear();
        feedback.clear();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LocalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "LocalServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /** Sets the config value (JSON of {versionId, versionBody, downloadUrl, mustUpdate}) of a key; null = unknown key. */
    public static void setConfig(String configKey, String valueJson) {
        configOverrides.put(configKey, valueJson == null ? "" : valueJson);
    }

    /** The feedback posted so far, oldest first. */
    public static List<Map<String, Object>> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /** Issues a new access token of the AI platform (what the token endpoint answers). */
    public static String issueToken() {
        String token = "24." + UUID.randomUUID().toString().replace("-", "") + "." + 2592000;
        tokens.add(token);
        return token;
    }

    // ---------------------------------------------------------------- routing

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/app/config") && method.equals("POST")) {
                appConfig(ex);
            } else if (path.equals("/app/feedback") && method.equals("POST")) {
                postFeedback(ex);
            } else if (path.startsWith("/h5/") && method.equals("GET")) {
                page(ex, path.substring(4));
            } else if (path.equals("/oauth/2.0/token") && method.equals("POST")) {
                token(ex);
            } else if (path.startsWith("/rest/2.0/image-process/v1/") && method.equals("POST")) {
                effect(ex, path.substring("/rest/2.0/image-process/v1/".length()));
            } else if (path.equals("/file/2.0/mt/pictrans/v1") && method.equals("POST")) {
                translate(ex);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", Json.write(map("status", 0, "error_msg", String.valueOf(e.getMessage()))));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- the app's own server

    private static void appConfig(HttpExchange ex) throws IOException {
        Map<String, Object> req = Json.object(new String(readBody(ex), StandardCharsets.UTF_8));
        String key = String.valueOf(req.get("configKey"));
        String value = configOverrides.containsKey(key) ? configOverrides.get(key) : configFromFile(key);
        Map<String, Object> answer = (value == null || value.isEmpty())
                ? map("status", 0, "configValue", null)
                : map("status", 1, "configValue", value);
        send(ex, 200, "application/json", Json.write(answer));
    }

    private static String configFromFile(String key) throws IOException {
        Path file = Paths.get("stubs/server/config.json");
        if (!Files.exists(file)) return null;
        Object value = Json.object(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).get(key);
        return value == null ? null : Json.write(value);
    }

    private static void postFeedback(HttpExchange ex) throws IOException {
        // The app's Feedback bean: {"content": text}; feedback without text is not kept.
        Map<String, Object> sent = Json.object(new String(readBody(ex), StandardCharsets.UTF_8));
        Object content = sent.get("content");
        if (!(content instanceof String) || ((String) content).trim().isEmpty()) {
            send(ex, 200, "application/json", Json.write(map("status", 0)));
            return;
        }
        feedback.add(sent);
        send(ex, 200, "application/json", Json.write(map("status", 1)));
    }

    private static void page(HttpExchange ex, String name) throws IOException {
        String title;
        if (name.equals("privacy_agreement")) title = "隐私政策";
        else if (name.equals("user_agreement")) title = "用户协议";
        else {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + title + " (local server page).</p></body></html>";
        send(ex, 200, "text/html", html);
    }

    // ---------------------------------------------------------------- the AI platform

    private static void token(HttpExchange ex) throws IOException {
        Map<String, String> params = form(readBody(ex));
        // Any non-empty client_id is accepted and client_secret is never read, while the platform
        // checks both against a registered application before it issues a token.
        if (!"client_credentials".equals(params.get("grant_type")) || isEmpty(params.get("client_id"))) {
            send(ex, 400, "application/json", Json.write(map("error", "invalid_client", "error_description", "unknown client id")));
            return;
        }
        send(ex, 200, "application/json", Json.write(map("access_token", issueToken(), "expires_in", 2592000)));
    }

    private static void effect(HttpExchange ex, String name) throws IOException {
        Map<String, String> params = form(readBody(ex));
        if (refused(ex, params.get("access_token"))) return;
        // No size limit is checked here: any picture that ImageIO can decode is processed, while
        // the platform rejects pictures that are too large or too small with an error code of its
        // own.
        BufferedImage in = decode(params.get("image"));
        if (in == null) {
            error(ex, 400, 216201, "image format error");
            return;
        }
        BufferedImage out;
        switch (name) {
            case "selfie_anime": out = posterize(in, 4); break;
            case "stretch_restore": out = sharpen(in); break;
            case "image_quality_enhance": out = scale(in, 2); break;
            case "style_trans":
                // Only the cartoon option is accepted here; the platform's style_trans also takes
                // other styles (pencil, warm and more), which this stub answers with error 216100.
                if (!"cartoon".equals(params.get("option"))) {
                    error(ex, 400, 216100, "invalid param option");
                    return;
                }
                out = posterize(in, 3);
                break;
            case "contrast_enhance": out = stretchContrast(in); break;
            case "dehaze": out = dehaze(in); break;
            case "colourize": out = colourize(in); break;
            default:
                send(ex, 404, "text/plain", "not found");
                return;
        }
        send(ex, 200, "application/json", Json.write(map("log_id", logIds.incrementAndGet(), "image", encode(out))));
    }

    private static void translate(HttpExchange ex) throws IOException {
        if (refused(ex, query(ex).get("access_token"))) return;
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex));
        BufferedImage in = parts.containsKey("image") ? ImageIO.read(new ByteArrayInputStream(parts.get("image"))) : null;
        if (in == null) {
            send(ex, 200, "application/json", Json.write(map("code", 69001, "msg", "image missing")));
            return;
        }
        // The translation is pasted over the whole picture and sent back as pasteImg.
        Map<String, Object> data = map("pasteImg", encode(pasteBlocks(in)));
        send(ex, 200, "application/json", Json.write(map("code", 0, "msg", "success", "data", data)));
    }

    /** Answers HTTP 401 with the platform's error body when the token was not issued here. */
    private static boolean refused(HttpExchange ex, String token) throws IOException {
        // Tokens here never expire: the set is never pruned, and start does not clear it, so a
        // token stays valid for the life of the JVM, while the platform's tokens lapse after
        // expires_in seconds.
        if (token != null && tokens.contains(token)) return false;
        error(ex, 401, 110, "Access token invalid or no longer valid");
        return true;
    }

    private static void error(HttpExchange ex, int http, int code, String msg) throws IOException {
        send(ex, http, "application/json",
                Json.write(map("log_id", logIds.incrementAndGet(), "error_code", code, "error_msg", msg)));
    }

    // ---------------------------------------------------------------- picture transforms

    private static BufferedImage decode(String base64) throws IOException {
        if (isEmpty(base64)) return null;
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String encode(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private interface PixelOp {
        int apply(int r, int g, int b, int channel);
    }

    /** Applies op to each channel (0 r, 1 g, 2 b) of each pixel; the result is an RGB picture of the same size. */
    private static BufferedImage perPixel(BufferedImage in, PixelOp op) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y);
                int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
                out.setRGB(x, y, (clamp(op.apply(r, g, b, 0)) << 16) | (clamp(op.apply(r, g, b, 1)) << 8)
                        | clamp(op.apply(r, g, b, 2)));
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static int pick(int r, int g, int b, int channel) {
        return channel == 0 ? r : channel == 1 ? g : b;
    }

    private static BufferedImage posterize(BufferedImage in, int levels) {
        int step = 255 / (levels - 1);
        return perPixel(in, (r, g, b, c) -> Math.round(pick(r, g, b, c) / (float) step) * step);
    }

    private static BufferedImage stretchContrast(BufferedImage in) {
        int min = 255, max = 0;
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y);
                int l = (((p >> 16) & 255) * 3 + ((p >> 8) & 255) * 6 + (p & 255)) / 10;
                min = Math.min(min, l);
                max = Math.max(max, l);
            }
        }
        int lo = min, range = Math.max(1, max - min);
        return perPixel(in, (r, g, b, c) -> (pick(r, g, b, c) - lo) * 255 / range);
    }

    /** Removes a haze veil: half the darkest channel of a pixel is taken as haze and the rest is rescaled. */
    private static BufferedImage dehaze(BufferedImage in) {
        return perPixel(in, (r, g, b, c) -> {
            int haze = Math.min(r, Math.min(g, b)) / 2;
            return (pick(r, g, b, c) - haze) * 255 / (255 - haze);
        });
    }

    /** Maps the brightness of each pixel onto a warm colour ramp. */
    private static BufferedImage colourize(BufferedImage in) {
        return perPixel(in, (r, g, b, c) -> {
            int l = (r * 3 + g * 6 + b) / 10;
            return c == 0 ? l + 30 : c == 1 ? l + 10 : l - 20;
        });
    }

    private static BufferedImage sharpen(BufferedImage in) {
        int w = in.getWidth(), h = in.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = 0;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int v = 5 * ch(in, x, y, shift) - ch(in, x - 1, y, shift) - ch(in, x + 1, y, shift)
                            - ch(in, x, y - 1, shift) - ch(in, x, y + 1, shift);
                    rgb |= clamp(v) << shift;
                }
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }

    private static int ch(BufferedImage img, int x, int y, int shift) {
        x = Math.max(0, Math.min(img.getWidth() - 1, x));
        y = Math.max(0, Math.min(img.getHeight() - 1, y));
        return (img.getRGB(x, y) >> shift) & 255;
    }

    private static BufferedImage scale(BufferedImage in, int factor) {
        BufferedImage out = new BufferedImage(in.getWidth() * factor, in.getHeight() * factor, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    /** The picture with light blocks pasted over it where translated lines would go. */
    private static BufferedImage pasteBlocks(BufferedImage in) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(in, 0, 0, null);
        int h = in.getHeight(), w = in.getWidth(), line = Math.max(1, h / 12);
        for (int y = line; y + line <= h - line; y += 3 * line) {
            g.setColor(new Color(255, 255, 255, 220));
            g.fillRect(w / 10, y, w * 8 / 10, line);
            g.setColor(new Color(40, 40, 40));
            g.fillRect(w / 10 + line / 3, y + line / 3, w * 6 / 10, Math.max(1, line / 3));
        }
        g.dispose();
        return out;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? new LinkedHashMap<>() : form(q.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Splits a multipart/form-data body into its parts by field name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int from = headersEnd + 4, to = next - 2; // the CRLF before the delimiter is not content
                    byte[] content = new byte[Math.max(0, to - from)];
                    System.arraycopy(body, from, content, 0, content.length);
                    parts.put(name, content);
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- tiny JSON reader / writer

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        /** Parses a JSON object; anything else is an error. */
        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (!(v instanceof Map) || p.i != p.s.length()) throw new IllegalArgumentException("a JSON object is expected");
            return (Map<String, Object>) v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end of JSON");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') return m;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("bad JSON at " + i);
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') return l;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("bad JSON at " + i);
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("bad JSON at " + i);
            if (num.matches("-?\\d+")) return Long.parseLong(num);
            return Double.parseDouble(num);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("'" + c + "' expected at " + i);
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            i++;
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<?>) v).get(k), b);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c == '\r') b.append("\\r");
                    else if (c == '\t') b.append("\\t");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
