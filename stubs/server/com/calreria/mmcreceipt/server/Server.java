// Stands in for the app's server (https://backend.example) and, as later issues need them, the
// accounting services' endpoints: a small HTTP server on loopback (the JDK's HttpServer) that keeps
// its state in memory (State, loaded from stubs/server/data.json) and does the work each call
// implies. The app reaches it through the setting mmcreceipt.server (RetrofitClient rewrites each
// request to it and names the intended host in X-Original-Host). Paths match case-insensitively.
// The documents' files are fetched straight from it, at the urls its answers give (Storage).
package com.calreria.mmcreceipt.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {
    public static final String BACKEND = "backend.example";

    public final State state;
    /** "METHOD host/path" of every request served, in order (for tests, which read it while requests come in). */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();

    interface Handler {
        Object handle(Call call);
    }

    private static class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A non-200 answer, or a 200 with a body that a handler builds itself. */
    static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    /** One request: its query (names case-insensitive), JSON body and, on protected paths, its session. */
    static class Call {
        final String method;
        final String path;
        final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final String bodyText;
        /** The body as sent (a multipart upload's files are bytes). */
        byte[] bytes;
        State.Token session;
        com.sun.net.httpserver.Headers headers;
        private JsonObject body;

        Call(String method, String path, String rawQuery, String bodyText) {
            this.method = method;
            this.path = path;
            this.bodyText = bodyText;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        String header(String name) {
            return headers == null ? null : headers.getFirst(name);
        }

        String q(String name) {
            return query.get(name);
        }

        Integer qInt(String name) {
            String v = query.get(name);
            if (v == null || v.isEmpty()) return null;
            try {
                return Integer.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new BadRequest("The value '" + v + "' is not valid for " + name + ".");
            }
        }

        boolean qBool(String name) {
            return "true".equalsIgnoreCase(query.get(name));
        }

        JsonObject body() {
            if (body == null) {
                JsonElement e = bodyText == null || bodyText.isBlank() ? null : JsonParser.parseString(bodyText);
                body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return body;
        }

        /** A body field by name, ignoring case (as the real server's model binding does). */
        String b(String name) {
            for (Map.Entry<String, JsonElement> e : body().entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) return e.getValue().getAsString();
            }
            return null;
        }

        Integer bInt(String name) {
            String v = b(name);
            try {
                return v == null || v.isEmpty() ? null : Integer.valueOf(v);
            } catch (NumberFormatException e) {
                throw new BadRequest("The value '" + v + "' is not valid for " + name + ".");
            }
        }

        private static String decode(String s) {
            // percent-decoding only: OkHttp writes a space as %20, and a '+' stays a '+'
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
    }

    private Server(int port, State state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.createContext("/files/", ex -> Storage.serve(this, ex));
        http.setExecutor(executor);
        Accounts.register(this);
        Documents.register(this);
        Members.register(this);
        SignUp.register(this);
        Main.register(this);
        Bills.register(this);
        Invoices.register(this);
        Banks.register(this);
        Integrations.register(this);
        Receipts.register(this);
        Storage.register(this);
    }

    public static Server start(int port) {
        return start(port, State.load(dataFile()));
    }

    public static Server start(int port, State state) {
        try {
            Server s = new Server(port, state);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data file: the system property mmcreceipt.server.data, else stubs/server/data.json. */
    public static Path dataFile() {
        return Paths.get(System.getProperty("mmcreceipt.server.data", "stubs/server/data.json"));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Adds an endpoint of the app's server; auth = it wants a valid bearer token. */
    void route(String method, String path, boolean auth, Handler handler) {
        route(BACKEND, method, path, auth, handler);
    }

    void route(String host, String method, String path, boolean auth, Handler handler) {
        routes.put(key(host, method, path), new Route(auth, handler));
    }

    private static String key(String host, String method, String path) {
        return method.toUpperCase(Locale.ROOT) + " " + host.toLowerCase(Locale.ROOT) + path.toLowerCase(Locale.ROOT);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("X-Original-Host");
            if (host == null || host.isEmpty()) host = BACKEND;
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] bytes = ex.getRequestBody().readAllBytes();
            String bodyText = new String(bytes, StandardCharsets.UTF_8);
            calls.add(method + " " + host + path);
            Route route = routes.get(key(host, method, path));
            if (route == null) {
                boolean otherMethod = routes.containsKey(key(host, "GET", path)) || routes.containsKey(key(host, "POST", path));
                System.err.println("server stand-in: no endpoint for " + method + " " + host + path);
                send(ex, otherMethod ? 405 : 404, message(otherMethod ? "The method is not allowed for this resource." : "No such endpoint: " + path));
                return;
            }
            Call call = new Call(method, path, ex.getRequestURI().getRawQuery(), bodyText);
            call.headers = ex.getRequestHeaders();
            call.bytes = bytes;
            Object result;
            synchronized (state) {
                if (route.auth) {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    String bearer = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
                    call.session = state.session(bearer);
                    if (call.session == null) {
                        ex.getResponseHeaders().add("WWW-Authenticate",
                                bearer == null ? "Bearer" : "Bearer error=\"invalid_token\"");
                        send(ex, 401, null);
                        return;
                    }
                }
                try {
                    result = route.handler.handle(call);
                } catch (BadRequest e) {
                    result = new Reply(400, message(e.getMessage()));
                }
            }
            if (result instanceof Reply) send(ex, ((Reply) result).status, ((Reply) result).body);
            else send(ex, 200, result);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, message("An error has occurred: " + e));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, Object> message(String message) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("message", message);
        return m;
    }

    /** Starts the stand-in alone: port from args[0] (default 0, a free port); prints its URL. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Server s = start(port);
        System.out.println(s.url());
        System.out.flush();
    }
}
