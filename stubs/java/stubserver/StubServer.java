package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (it can't be had here): one small HTTPS/HTTP server on this
 * machine that answers the endpoints the app's jobs call, in the shape their callers parse.
 * The hosts the app names reach it through the JVM's jdk.net.hosts.file (see build/aapt.sh);
 * its certificate is in the trust store the run uses. Each part of the app registers its
 * endpoints in a class of this package named in PARTS, with a static register(StubServer).
 * It starts with the data a real server holds before any user comes, read from the data file
 * stubs/data.json (-Dstub.data): each top-level name there is one state entry, an object a map by
 * key and an array a list, their values as org.json gives them (whole numbers as Long).
 */
public final class StubServer {
    private static final String[] PARTS = {"StartApi", "FungsiApi", "AccountApi", "TagihanApi",
            "MoneyApi", "HistoryApi", "ShopApi", "LibraryApi", "LendingApi", "WebApi"};
    private static StubServer instance;

    /** One endpoint: gets the call, gives the reply. */
    public interface Route {
        Reply answer(Call call) throws Exception;
    }

    /** What the app sent. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Query, url-encoded form and multipart text fields, by name. */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The bytes of each multipart file part, by name (its param reads "<file N bytes>"). */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final String body;

        Call(String method, String host, String path, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }
    }

    /** What the server answers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final String body;
        /** A binary reply's bytes (a stored file), else null. */
        public final byte[] bytes;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.bytes = null;
        }

        public Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.body = null;
            this.bytes = bytes;
        }

        public static Reply json(String body) {
            return new Reply(200, "application/json", body);
        }

        public static Reply xml(String body) {
            return new Reply(200, "text/xml", body);
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** State kept between calls, by name (balances, stored transactions, ...). */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Every call received, oldest first. */
    public final List<Call> calls = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    /** How many requests are being answered now. */
    private final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();

    /** Starts the server once for this JVM (ports 443 and 80 on the stub.address loopback address) and gives it. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
        }
        // Robolectric loads this class once per sandbox: the ports go to the newest caller's copy.
        java.util.Properties global = System.getProperties();
        synchronized (global) {
            if (global.get(OWNER) != instance) {
                Object previous = global.get(STOPPER);
                if (previous instanceof Runnable) {
                    ((Runnable) previous).run();
                }
                instance.listen();
                global.put(OWNER, instance);
                StubServer listening = instance;
                global.put(STOPPER, (Runnable) () -> listening.servers.forEach(server -> server.stop(0)));
            }
        }
        // a request of the last test still being answered is answered from that test's state, not this one's
        for (long end = System.currentTimeMillis() + 10000; instance.answering.get() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        instance.reset();
        return instance;
    }

    private static final String OWNER = "stubserver.owner";
    private static final String STOPPER = "stubserver.stopper";

    /** Forgets the calls and the state, then lets each part set its state again. */
    public synchronized void reset() throws Exception {
        calls.clear();
        state.clear();
        routes.clear();
        JSONObject data = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(System.getProperty("stub.data", "stubs/data.json"))), StandardCharsets.UTF_8));
        for (java.util.Iterator<String> names = data.keys(); names.hasNext(); ) {
            String name = names.next();
            Object value = data.get(name);
            if (value instanceof JSONObject) {
                Map<String, Object> map = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
                for (java.util.Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, whole(((JSONObject) value).get(key)));
                }
                value = map;
            } else if (value instanceof JSONArray) {
                List<Object> list = java.util.Collections.synchronizedList(new ArrayList<>());
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(whole(((JSONArray) value).get(i)));
                }
                value = list;
            }
            state.put(name, whole(value));
        }
        for (String part : PARTS) {
            try {
                Class.forName("stubserver." + part).getMethod("register", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException notYet) {
                // that part has no endpoints yet
            }
        }
    }

    private static Object whole(Object value) {
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    /** Registers an endpoint by its path (any host). */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public synchronized List<Call> callsTo(String path) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.path.equals(path)) {
                found.add(call);
            }
        }
        return found;
    }

    private void listen() throws Exception {
        String address = System.getProperty("stub.address", "127.0.0.1");
        String keystore = System.getProperty("stub.keystore", "target/stub.jks");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        servers.clear();
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            servers.add(server);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        answering.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            answering.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            Call call = new Call(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(), body);
            exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            String type = call.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, call.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(raw, type, call.params, call.files);
            }
            // each merchant keeps its own balance: "balance" becomes the caller's (see MoneyApi.caller)
            MoneyApi.caller(this, call);
            Route route = routes.get(call.path);
            if (route == null) {
                // a path registered with a trailing slash (not the root) also answers the paths under it (ids in the path)
                String best = null;
                for (String key : routes.keySet()) {
                    if (key.endsWith("/") && key.length() > 1 && call.path.startsWith(key) && (best == null || key.length() > best.length())) {
                        best = key;
                    }
                }
                route = best == null ? null : routes.get(best);
            }
            try {
                reply = route == null ? new Reply(404, "application/json",
                        "{\"status\":\"404\",\"message\":\"no such endpoint\",\"pesan\":\"no such endpoint\"}")
                        : route.answer(call);
            } finally {
                // recorded once answered, so a test that sees the call sees what it changed
                synchronized (this) {
                    calls.add(call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "application/json", "{\"status\":\"500\",\"message\":\"" + e + "\"}");
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType + (reply.bytes != null ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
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

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] raw, String type, Map<String, String> into, Map<String, byte[]> files) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        // one char per byte, so a file part gives back its bytes and a text part its UTF-8
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headerEnd).contains("filename=")) {
                files.put(key, bytes);
                into.put(key, "<file " + bytes.length + " bytes>");
            } else {
                into.put(key, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
