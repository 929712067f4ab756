// Stands in for the https servers the app and its SDK call, whose .example names cannot be reached
// here (README, "stubs/: the servers the app calls"): storage.vendor.example (the stores' data files),
// www.shop-a.example (look resolver), updates.example (release and its download), events[-dev].example
// (tracking), styler.shop.example (share short links), the data-API hosts (widget config) and the image
// hosts (product images). Every answer is worked out from the request and the files under stubs/data/;
// stubs/hosts points the names at this server.
//
// Run from the project folder:  java stubs/StubServer.java <keystore.p12> <password> [port, default 443]
//   -Dstubs.data=<dir>    data folder (default stubs/data)
//   -Dstubs.events=<file> accepted tracking events, one JSON line each (default events.jsonl beside the keystore)
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final Path DATA = Path.of(System.getProperty("stubs.data", "stubs/data"));
    /** The keys EventReporter.body writes; e_t is a number, the others strings. */
    static final Set<String> WIRE_KEYS = Set.of("e_n", "e_t", "e_id", "u_id", "u_b_id", "z_b_id", "org_id", "d_t",
            "ref_url", "btn_text", "content", "version");
    static Path events;

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/StubServer.java <keystore.p12> <password> [port]");
            System.exit(2);
        }
        char[] password = args[1].toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(args[0]), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        events = Path.of(System.getProperty("stubs.events",
                Path.of(args[0]).toAbsolutePath().resolveSibling("events.jsonl").toString()));
        Files.createDirectories(events.toAbsolutePath().getParent());
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("stubs: https://127.0.0.1:" + port + " from " + DATA.toAbsolutePath() + ", events to " + events);
    }

    static void handle(HttpExchange x) {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            route(x, host, x.getRequestMethod(), x.getRequestURI().getPath(), query(x.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            e.printStackTrace();
            try { error(x, 500, String.valueOf(e)); } catch (IOException ignored) { }
        } finally {
            x.close();
        }
    }

    static void route(HttpExchange x, String host, String method, String path, Map<String, String> q) throws IOException {
        if (host.equals("storage.vendor.example") && method.equals("GET") && path.matches("/styler-app-data/[\\w.-]+\\.json")) {
            Path file = DATA.resolve("storage").resolve(path.substring("/styler-app-data/".length()));
            if (Files.isRegularFile(file)) reply(x, 200, "application/json", Files.readAllBytes(file));
            else error(x, 404, "no data file " + file.getFileName());
        } else if (method.equals("POST") && path.equals("/content/social-proof") && Files.isRegularFile(DATA.resolve("looks/" + host + ".json"))) {
            socialProof(x, host);
        } else if (host.equals("updates.example") && method.equals("GET") && (path.equals("/latest.json") || path.equals("/download/android"))) {
            Map<?, ?> release = read("release/release.json");
            Path apk = DATA.resolve("release").resolve((String) release.get("name"));
            boolean latest = path.equals("/latest.json");
            List<String> missing = new ArrayList<>(latest ? List.of("device", "version", "code", "model", "os") : List.of("device"));
            missing.removeAll(q.keySet());
            if (!missing.isEmpty()) error(x, 400, "missing query " + missing);
            else if (latest) json(x, 200, obj("code", release.get("code"), "name", release.get("name"), "size", Files.size(apk)));
            else reply(x, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
        } else if (host.matches("events(-dev)?\\.example") && method.equals("POST") && path.equals("/eventTracking/commitData")) {
            commitData(x, host);
        } else if (host.equals("styler.shop.example") && method.equals("GET") && path.matches("/s/[\\w-]+")) {
            Map<?, ?> link = (Map<?, ?>) ((Map<?, ?>) read("share-links.json").get("links")).get(path.substring(3));
            if (link == null) { error(x, 404, "no short link " + path); return; }
            x.getResponseHeaders().set("Location", "https://styler.shop.example/" + link.get("slug")
                    + "/look?lookId=" + encode(link.get("lookId")) + "&code=" + encode(link.get("code")));
            reply(x, 302, "text/plain", new byte[0]);
        } else if (host.matches("(shop-[bc]\\.)?data-api(\\.dev)?\\.vendor\\.example") && method.equals("GET") && path.equals("/widgetConfig")) {
            String storeId = q.get("storeId");
            if (storeId == null || storeId.isEmpty() || !q.containsKey("storeKey")) { error(x, 400, "storeId and storeKey are required"); return; }
            Map<?, ?> store = (Map<?, ?>) ((Map<?, ?>) read("widget-config.json").get("stores")).get(storeId);
            if (store == null) { error(x, 404, "unknown store " + storeId); return; }
            String widgetHost = host.contains(".dev.") ? "widget.dev.vendor.example" : "widget.vendor.example";
            json(x, 200, obj("publicSiteURL", store.get("publicSiteURL"),
                    "loaderURL", "https://" + widgetHost + "/3.0.0/" + store.get("loader") + "/style-fit-loader.js",
                    "widget_store_user_id_key", store.get("widget_store_user_id_key"), "shopMoreURL", store.get("shopMoreURL")));
        } else if (method.equals("GET") && imageColors().get("https://" + host + path) instanceof List<?> color) {
            placeholder(x, color);
        } else {
            error(x, 404, "nothing at " + method + " https://" + host + path);
        }
    }

    /** Body {"type":"PLP","codes":[...]}: answers [{"productCode":c}] for each sent code that one of the host's looks holds. */
    static void socialProof(HttpExchange x, String host) throws IOException {
        if (!(body(x) instanceof Map<?, ?> b) || b.size() != 2 || !"PLP".equals(b.get("type"))
                || !(b.get("codes") instanceof List<?> codes) || !codes.stream().allMatch(String.class::isInstance)) {
            error(x, 400, "expected {\"type\":\"PLP\",\"codes\":[\"<product code>\", ...]}");
            return;
        }
        Set<Object> held = new HashSet<>();
        for (Object look : (List<?>) read("looks/" + host + ".json").get("looks")) held.addAll((List<?>) ((Map<?, ?>) look).get("codes"));
        List<Object> answer = new ArrayList<>();
        for (Object code : new LinkedHashSet<>(codes)) if (held.contains(code)) answer.add(obj("productCode", code));
        json(x, 200, answer);
    }

    /** Each image URL the stores' data files name (a product's imageURL, its variants' images), with that product's color. */
    static Map<String, Object> imageColors() throws IOException {
        Map<String, Object> colors = new HashMap<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(DATA.resolve("storage"), "*.json")) {
            for (Path file : files) for (Object p : (List<?>) read("storage/" + file.getFileName()).get("products")) {
                Map<?, ?> product = (Map<?, ?>) p;
                List<Object> urls = new ArrayList<>(Collections.singletonList(product.get("imageURL")));
                if (product.get("variants") instanceof List<?> variants)
                    for (Object v : variants) if (((Map<?, ?>) v).get("images") instanceof List<?> images) urls.addAll(images);
                for (Object url : urls) if (url != null) colors.put((String) url, product.get("color") instanceof List<?> c ? c : List.of());
            }
        }
        return colors;
    }

    /** One small solid PNG in the data file's color [r, g, b] (0 to 1; 0.9 where one is missing, as the app's tile). */
    static void placeholder(HttpExchange x, List<?> color) throws IOException {
        int rgb = 0;
        for (int i = 0; i < 3; i++) rgb = rgb << 8 | (int) Math.round((i < color.size() ? ((Number) color.get(i)).doubleValue() : 0.9) * 255);
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int row = 0; row < 16; row++) for (int col = 0; col < 16; col++) image.setRGB(col, row, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply(x, 200, "image/png", png.toByteArray());
    }

    /** A body with exactly the wire keys is kept (one JSON line in the events file) and answered 200; anything else 400. */
    static void commitData(HttpExchange x, String host) throws IOException {
        if (!(body(x) instanceof Map<?, ?> b) || !b.keySet().equals(WIRE_KEYS) || !(b.get("e_t") instanceof Number)
                || !WIRE_KEYS.stream().allMatch(k -> k.equals("e_t") || b.get(k) instanceof String)) {
            error(x, 400, "expected a JSON object with exactly the keys " + new TreeSet<>(WIRE_KEYS) + " (e_t a number, the rest strings)");
            return;
        }
        synchronized (StubServer.class) {
            Files.writeString(events, toJson(obj("host", host, "body", b)) + "\n", UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        json(x, 200, obj("accepted", b.get("e_id")));
    }

    static Map<?, ?> read(String name) throws IOException {
        return (Map<?, ?>) Json.parse(Files.readString(DATA.resolve(name)));
    }

    /** The request body as JSON, or null when it is not JSON. */
    static Object body(HttpExchange x) throws IOException {
        String text = new String(x.getRequestBody().readAllBytes(), UTF_8);
        try { return Json.parse(text); } catch (RuntimeException e) { return null; }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    static String encode(Object value) { return URLEncoder.encode(String.valueOf(value), UTF_8); }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static void error(HttpExchange x, int status, String message) throws IOException { json(x, status, obj("error", message)); }

    static void json(HttpExchange x, int status, Object value) throws IOException {
        reply(x, status, "application/json; charset=utf-8", toJson(value).getBytes(UTF_8));
    }

    static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        System.out.println("stubs: " + status + " " + x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI());
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = x.getResponseBody()) { out.write(body); }
    }

    static String toJson(Object v) {
        if (v instanceof Map<?, ?> m) return m.entrySet().stream()
                .map(e -> toJson(String.valueOf(e.getKey())) + ":" + toJson(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (v instanceof Collection<?> c) return c.stream().map(StubServer::toJson).collect(Collectors.joining(",", "[", "]"));
        if (v instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char ch : s.toCharArray()) b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            return b.append('"').toString();
        }
        return String.valueOf(v); // numbers, booleans, null
    }

    /** A small JSON reader: objects become LinkedHashMap, arrays List, numbers Long or Double. Throws on bad text. */
    static final class Json {
        static final Pattern NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
        final String s;
        int i;
        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            if (j.skip() < s.length()) throw new IllegalArgumentException("text after the value at " + j.i);
            return v;
        }

        int skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; return i; }

        char next() { if (skip() >= s.length()) throw new IllegalArgumentException("unexpected end"); return s.charAt(i); }

        void expect(char c) { if (next() != c) throw new IllegalArgumentException("expected " + c + " at " + i); i++; }

        boolean more(char close) { if (next() == ',') { i++; return true; } expect(close); return false; }

        Object value() {
            char c = next();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (next() == '}') { i++; return m; }
                do { String key = string(); expect(':'); m.put(key, value()); } while (more('}'));
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (next() == ']') { i++; return l; }
                do l.add(value()); while (more(']'));
                return l;
            }
            if (c == '"') return string();
            for (Object literal : new Object[] {true, false, null}) {
                String text = String.valueOf(literal);
                if (s.startsWith(text, i)) { i += text.length(); return literal; }
            }
            Matcher n = NUMBER.matcher(s).region(i, s.length());
            if (!n.lookingAt()) throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            i = n.end();
            return n.group(2) == null && n.group(3) == null ? (Object) Long.parseLong(n.group()) : Double.parseDouble(n.group());
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                b.append(switch (e) {
                    case 'b' -> '\b'; case 'f' -> '\f'; case 'n' -> '\n'; case 'r' -> '\r'; case 't' -> '\t';
                    case 'u' -> (char) Integer.parseInt(s.substring(i, i += 4), 16);
                    default -> e;
                });
            }
            return b.toString();
        }
    }
}
