/*
 * Stand-in for the app's backend service, which can't be had: one small local HTTP server.
 * - POST <any other path>: the API ({"method","system","params"}). Sign-in "1-1-2" and heartbeat
 *   "1-1-3" answer as a licence server that always refuses: the account is reported expired
 *   (10016). Card recharge "1-1-6" answers unpaid. The channel list "1-1-4" and the playback list
 *   "1-1-8" are the files channels.json and playback.json of the data folder, for a signed-in
 *   account only, which here is none. Other methods are refused.
 * - POST .../map/generate_key, get_value, exist_key: the account transfer service. A signed-in
 *   account stores a value under a new key for "expire" seconds (30 minutes by default);
 *   get_value hands the value over once; exist_key tells whether the key still waits.
 * - GET <path>: the file of that path under the data folder that the caller supplies.
 * It listens on a free port of 127.0.0.1, and on any further ports asked for, HTTP or HTTPS with
 * the caller's certificates.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class BackendStandIn {
    private final File dataDir;
    private final List<HttpServer> servers = new ArrayList<>();
    /** transfer key -> {value, expiry in ms} */
    private final Map<String, String[]> transfers = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public BackendStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    /** starts on a free port of this machine; returns this */
    public BackendStandIn start() throws IOException {
        return startOn(0);
    }

    /** also listens on the port of this machine (0: a free one) */
    public BackendStandIn startOn(int port) throws IOException {
        return serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** also listens as an HTTPS server on the port, with the given certificates */
    public BackendStandIn startHttps(int port, SSLContext ssl) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return serve(https);
    }

    private BackendStandIn serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** http://127.0.0.1:port of the first port */
    public String origin() {
        return "http://127.0.0.1:" + servers.get(0).getAddress().getPort();
    }

    /** the reply to sign-in and heartbeat: the account has expired */
    protected String account(String method, JsonObject params) {
        return reply(10016, "account expired");
    }

    /** the reply to a card recharge: not paid */
    protected String recharge(JsonObject params) {
        return reply(10031, "card not paid");
    }

    /** whether the request comes from a signed-in account: never, as no account is valid */
    protected boolean signedIn(JsonObject params) {
        return false;
    }

    /** the reply to the other API methods */
    protected String other(String method, JsonObject params) {
        return reply(10099, "method refused");
    }

    protected static String reply(int code, String msg) {
        return reply(code, msg, new JsonObject());
    }

    private static String reply(int code, String msg, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", data);
        return json.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                String path = exchange.getRequestURI().getPath();
                String answer = path.contains("/map/") ? transfer(path.substring(path.lastIndexOf('/') + 1), request) : api(request);
                send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(dataDir, exchange.getRequestURI().getPath());
                boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
                if (inside && file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String api(JsonObject request) {
        String method = request.get("method").getAsString();
        JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
        switch (method) {
            case "1-1-2":
            case "1-1-3":
                return account(method, params);
            case "1-1-6":
                return recharge(params);
            case "1-1-4":
            case "1-1-8":
                if (!signedIn(params)) {
                    return reply(10016, "account expired");
                }
                try {
                    return new String(Files.readAllBytes(new File(dataDir, "1-1-4".equals(method) ? "channels.json" : "playback.json").toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    return reply(10099, "no data");
                }
            default:
                return other(method, params);
        }
    }

    private String transfer(String action, JsonObject request) {
        JsonObject data = request.getAsJsonObject("data");
        JsonObject answer = new JsonObject();
        long now = System.currentTimeMillis();
        transfers.values().removeIf(entry -> Long.parseLong(entry[1]) <= now);
        switch (action) {
            case "generate_key":
                if (!signedIn(data)) {
                    return reply(401, "account not signed in");
                }
                String key = String.format("%06d", random.nextInt(1000000));
                long expire = request.has("expire") ? request.get("expire").getAsLong() : 1800;
                transfers.put(key, new String[]{data.get("value").getAsString(), String.valueOf(now + expire * 1000)});
                answer.addProperty("key", key);
                break;
            case "get_value":
                String[] entry = transfers.remove(data.get("key").getAsString());
                if (entry == null) {
                    return reply(404, "no such key");
                }
                answer.addProperty("value", entry[0]);
                break;
            case "exist_key":
                answer.addProperty("exist", transfers.containsKey(data.get("key").getAsString()));
                break;
            default:
                return reply(404, "no such action");
        }
        return reply(200, "OK", answer);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
