/*
 * Stand-in for the app's backend service, which can't be had: one small local HTTP server.
 * - POST <any path>: the API ({"method","system","params"}). Sign-in "1-1-2" and heartbeat "1-1-3"
 *   answer as a licence server that always refuses: the account is reported expired (10016).
 *   Card recharge "1-1-6" answers unpaid. The channel list "1-1-4" and the playback list "1-1-8"
 *   are the files channels.json and playback.json of the data folder, for a signed-in account
 *   only, which here is none. Other methods are refused.
 * - GET <path>: the file of that path under the data folder that the caller supplies.
 * It serves HTTP on a free port, or HTTPS on a given port with the caller's certificates.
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

import javax.net.ssl.SSLContext;

public class BackendStandIn {
    private final File dataDir;
    private HttpServer server;

    public BackendStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    /** starts on a free port of this machine; returns this */
    public BackendStandIn start() throws IOException {
        return serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    /** starts as an HTTPS server on the port of this machine, with the given certificates */
    public BackendStandIn startHttps(int port, SSLContext ssl) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return serve(https);
    }

    private BackendStandIn serve(HttpServer httpServer) {
        server = httpServer;
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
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
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", new JsonObject());
        return json.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, api(JsonParser.parseString(body).getAsJsonObject()).getBytes(StandardCharsets.UTF_8));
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

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
