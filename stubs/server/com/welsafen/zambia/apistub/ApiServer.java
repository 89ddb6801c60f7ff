/*
 * Stand-in for the operator's backend API (https://service.example/api/v2/<method> and
 * https://content.example/api/v2/<method>), which can't be had. Tests run it inside their own JVM:
 * it binds to the address that service.example resolves to (the build's hosts file, passed with
 * -Djdk.net.hosts.file) on port 443, with the build's self-signed certificate for both hosts.
 * Each area of calls lives in its own class (listed in AREAS) with its own seed file
 * stubs/server/data/<area>.json and its own state, reset to the seed by reset().
 * Files under stubs/server/data/images/ are served at /images/<name>.
 * An area may serve plain HTML pages of its own under a path prefix (page()).
 */
package com.welsafen.zambia.apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    /** The areas of calls, a line each: a class of this package with static void register(ApiServer). */
    private static final String[] AREAS = {
            "SessionCalls",
            "AccountCalls",
            "PaymentCalls",
            "WalletCalls",
            "ContentCalls",
            "HomeCalls",
            "StoreCalls",
            "RestaurantCalls",
            "FotgCalls",
            "RegisterCalls",
    };

    public interface Call {
        /** The envelope's result: a JsonElement, a Map, a List, any object Gson writes, or null. */
        Object answer(Request r) throws ApiError;
    }

    /** Answered as {success: false, message}. */
    public static class ApiError extends Exception {
        public ApiError(String message) {
            super(message);
        }
    }

    public static class Request {
        public final String method;
        public final Map<String, String> params;
        /** The user whose token the request carries (as kept by the session area), or null. */
        public final JsonObject user;
        public final ApiServer server;

        Request(String method, Map<String, String> params, ApiServer server) {
            this.method = method;
            this.params = params;
            this.server = server;
            String token = params.get("token");
            this.user = token == null ? null : server.tokens.get(token);
        }

        public String get(String key) {
            return params.get(key);
        }

        /** The parameter, or an error when it is missing or empty. */
        public String need(String key) throws ApiError {
            String value = params.get(key);
            if (value == null || value.isEmpty()) throw new ApiError("Missing " + key);
            return value;
        }

        public JsonObject needUser() throws ApiError {
            if (user == null) throw new ApiError("Invalid token");
            return user;
        }

        public long userId() throws ApiError {
            return needUser().get("Id").getAsLong();
        }
    }

    /** A plain HTML page of the stand-in: the page for the rest of the path after its prefix, or null for none. */
    public interface Page {
        String html(String rest);
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public static final File DATA = new File("stubs/server/data");

    private static ApiServer instance;
    /** Held here, since the JDK keeps loggers only while something else does. */
    private static final Logger OWNER = Logger.getLogger("com.welsafen.zambia.apistub.owner");

    private final Map<String, Call> calls = new HashMap<>();
    private final List<Runnable> resets = new ArrayList<>();
    private final Map<String, Page> pages = new HashMap<>();
    /** Signed-in users by token; filled by the session area. */
    public final Map<String, JsonObject> tokens = new HashMap<>();
    private HttpsServer http;

    /** Adds a call; names are matched without regard to case. */
    public void add(String method, Call call) {
        calls.put(method.toLowerCase(Locale.ROOT), call);
    }

    /** The call an earlier area added under the name (any case), or null: for an area that shares a name. */
    public Call call(String method) {
        return calls.get(method.toLowerCase(Locale.ROOT));
    }

    /** Serves pages at https://service.example<prefix><rest>, e.g. prefix "/pay/". */
    public void page(String prefix, Page page) {
        pages.put(prefix, page);
    }

    /** Runs on every reset, after the tokens and transactions are cleared: the area reloads its seed here. */
    public void onReset(Runnable reset) {
        resets.add(reset);
    }

    /** A fresh copy of stubs/server/data/<area>.json. */
    public static JsonObject seed(String area) {
        try (Reader in = Files.newBufferedReader(new File(DATA, area + ".json").toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static ApiServer get() {
        return instance;
    }

    /** Starts the server once per class loader; later calls do nothing. */
    public static synchronized ApiServer start() {
        if (instance != null) return instance;
        ApiServer s = new ApiServer();
        for (String area : AREAS) {
            try {
                Class.forName(ApiServer.class.getPackage().getName() + "." + area)
                        .getDeclaredMethod("register", ApiServer.class).invoke(null, s);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        s.resetState();
        try {
            s.listen();
        } catch (Exception e) {
            throw new RuntimeException("API stand-in could not start", e);
        }
        instance = s;
        return s;
    }

    /** Puts every area back to its seed. */
    public static synchronized void reset() {
        start().resetState();
    }

    private void resetState() {
        tokens.clear();
        Billing.reset();
        for (Runnable reset : resets) reset.run();
    }

    private void listen() throws Exception {
        // Robolectric loads this class once per sandbox: a server left by another sandbox's copy is
        // found through a JVM-wide logger's handler and stopped, so that this copy can bind.
        for (Handler h : OWNER.getHandlers()) {
            OWNER.removeHandler(h);
            h.close();
        }
        File storeFile = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "server.jks");
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(storeFile)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), 443), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        final HttpsServer started = http;
        OWNER.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {}
            @Override public void flush() {}
            @Override public void close() {
                started.stop(0);
            }
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/v2/")) {
                send(exchange, 200, "application/json; charset=utf-8",
                        GSON.toJson(answer(path.substring(8).replace("/", ""), query(exchange))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && !path.substring(8).contains("/")
                    && !path.contains("..") && new File(DATA, "images/" + path.substring(8)).isFile()) {
                File file = new File(DATA, "images/" + path.substring(8));
                send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                String html = null;
                synchronized (ApiServer.class) {
                    for (Map.Entry<String, Page> page : pages.entrySet()) {
                        if (path.startsWith(page.getKey())) html = page.getValue().html(path.substring(page.getKey().length()));
                    }
                }
                if (html != null) send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                else send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject envelope = new JsonObject();
            envelope.addProperty("success", false);
            envelope.addProperty("message", e.toString());
            send(exchange, 500, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String method, Map<String, String> params) {
        JsonObject envelope = new JsonObject();
        Call call = calls.get(method.toLowerCase(Locale.ROOT));
        try {
            if (call == null) throw new ApiError("Unknown method " + method);
            JsonElement result;
            synchronized (ApiServer.class) {
                result = GSON.toJsonTree(call.answer(new Request(method, params, this)));
            }
            envelope.addProperty("success", true);
            envelope.add("result", result);
        } catch (ApiError e) {
            envelope.addProperty("success", false);
            envelope.addProperty("message", e.getMessage());
        }
        return envelope;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
