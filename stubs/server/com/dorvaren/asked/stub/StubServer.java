package com.dorvaren.asked.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here: a small server on 127.0.0.1 that
 * answers the app's POST calls under /asking/rest/... from data that earlier calls stored in
 * memory, and serves uploaded images under /media/... for the image host.
 * Success is HTTP 200 with {"result": T}; a refusal is a non-2xx status with
 * {"exception": {"message", "statusCode"}}. Run alone with: StubServer [port].
 */
public final class StubServer {

    /** One endpoint: computes the result from the call and the store. */
    public interface Endpoint {
        Object handle(Request request) throws IOException;
    }

    static final Gson GSON = new GsonBuilder().create();

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private HttpServer http;

    public StubServer() {
        Members.register(this);
        Friends.register(this);
        Posts.register(this);
        Qna.register(this);
        Notifications.register(this);
        Payments.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StubServer().start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + port);
    }

    public StubServer start(int port) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port);
    }

    /** Listens on one local address, e.g. the one a hosts file gives the app's host names. */
    public StubServer start(InetAddress address, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** An endpoint that needs the member of the certification headers, when they are sent. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** An endpoint that stale or missing certification headers don't refuse (login, signup...). */
    public void onOpen(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        open.add(path);
    }

    /** Keeps uploaded bytes and answers the path that the app appends to the image host's /media. */
    public synchronized String storeMedia(String folder, Request.Part part) {
        String name = part.fileName == null ? "image" : part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/" + folder + "/" + (media.size() + 1) + "_" + name;
        media.put(path, part.data);
        return path;
    }

    private synchronized byte[] media(String path) {
        byte[] data = media.get(path);
        if (data == null && path.endsWith("_L")) {
            data = media.get(path.substring(0, path.length() - 2));
        }
        return data;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                byte[] data = media(path.substring("/media".length()));
                send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data, "image/jpeg");
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                throw ApiException.notFound(path);
            }
            Request request = read(exchange, path);
            authenticate(request, !open.contains(path));
            JsonObject envelope = new JsonObject();
            envelope.add("result", GSON.toJsonTree(endpoint.handle(request)));
            sendJson(exchange, 200, envelope);
        } catch (ApiException e) {
            System.out.println("stand-in server: " + path + " refused: " + e.getMessage());
            JsonObject exception = new JsonObject();
            exception.addProperty("message", e.getMessage());
            exception.addProperty("statusCode", e.statusCode);
            JsonObject body = new JsonObject();
            body.add("exception", exception);
            sendJson(exchange, e.httpCode, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject exception = new JsonObject();
            exception.addProperty("message", String.valueOf(e.getMessage()));
            exception.addProperty("statusCode", 500);
            JsonObject body = new JsonObject();
            body.add("exception", exception);
            sendJson(exchange, 500, body);
        }
    }

    /** Certification headers that name no member, or a wrong password, are refused as AccessDenied. */
    private void authenticate(Request request, boolean strict) {
        String id = request.header("AK_CT_ID");
        String password = request.header("AK_CT_PW");
        if (id == null || password == null || !id.matches("\\d+")) {
            return;
        }
        JsonObject member = store.table(Members.TABLE).get(Long.valueOf(id));
        if (member != null && password.equals(Store.str(member, "signinPw"))) {
            request.caller = member;
        } else if (strict) {
            throw ApiException.accessDenied();
        }
    }

    private static Request read(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(path);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        parseForm(request, exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            Multipart.parse(request, body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            parseForm(request, new String(body, StandardCharsets.UTF_8));
        }
        return request;
    }

    static void parseForm(Request request, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            request.add(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The app URL-decodes every answer after escaping '%', so a '+' would arrive as a space:
     * it is sent as the JSON escape \u002B, which the decoding leaves alone.
     */
    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        String json = GSON.toJson(body).replace("+", "\\u002B");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
