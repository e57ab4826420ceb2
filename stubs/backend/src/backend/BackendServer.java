package backend;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the app's server, which cannot be had: a JDK HTTP server on loopback keeping its
 * state in memory, seeded from a JSON file (users, friends, groups, teams). Every request is
 * {@code POST /<api>} with a JSON body (or {@code GET /<api>?query}); the caller's uid travels in
 * the {@code X-Uid} header; every answer is {@code {"code":200,"msg":"ok","data":...}}, or
 * another code and a message. The services register their APIs here and do the real work.
 * Run: {@code backend.BackendServer <port> <seed.json>}.
 */
public final class BackendServer {
    /** One API: turns a request into the response data, or throws an {@link ApiError}. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** A request: the caller's uid and the parameters. */
    public static final class Request {
        public final String uid;
        public final JsonObject body;

        Request(String uid, JsonObject body) {
            this.uid = uid;
            this.body = body;
        }

        public String str(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        public int num(String name, int fallback) {
            String value = str(name);
            return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
        }

        public long longNum(String name, long fallback) {
            String value = str(name);
            return value == null || value.isEmpty() ? fallback : (long) Double.parseDouble(value);
        }

        public String required(String name) throws ApiError {
            String value = str(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, name + " is required");
            }
            return value;
        }
    }

    /** An answer with a code other than 200. */
    public static final class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private FileServer files;

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the loopback port (0 = a free one), seeded from the given seed. */
    public static BackendServer start(int port, JsonObject seed) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(http);
        // Each service registers its APIs: new XService(backend, seed);
        ImService im = new ImService(backend, seed);
        new GroupService(backend, seed, im);
        new GroupApplyService(im, seed);
        new CallService(backend, seed, im);
        new PayService(backend, seed, im);
        new TranslateService(backend, seed);
        new TeamService(backend, seed);
        new UserService(backend, seed, im);
        http.createContext("/", backend::serve);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return backend;
    }

    public static JsonObject readSeed(Path seedFile) throws IOException {
        return JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
    }

    public void route(String api, Handler handler) {
        routes.put("/" + api, handler);
    }

    /** Serves the uploaded files (bytes by id) on a {@link FileServer}; answers its address. */
    public String files(Function<String, byte[]> lookup) {
        try {
            files = new FileServer(lookup);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files.url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        files.stop();
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                throw new ApiError(404, "no api " + exchange.getRequestURI().getPath());
            }
            JsonObject body = new JsonObject();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!text.isBlank()) {
                body = JsonParser.parseString(text).getAsJsonObject();
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    body.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            Object data = handler.handle(new Request(exchange.getRequestHeaders().getFirst("X-Uid"), body));
            answer.addProperty("code", 200);
            answer.addProperty("msg", "ok");
            answer.add("data", GSON.toJsonTree(data));
        } catch (ApiError e) {
            answer.addProperty("code", e.code);
            answer.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            answer.addProperty("code", 500);
            answer.addProperty("msg", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        BackendServer backend = start(port, readSeed(seed));
        System.out.println("backend stand-in at " + backend.url());
    }
}
