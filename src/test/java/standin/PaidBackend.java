/*
 * A BackendStandIn that signs every account call in and accepts every card: account issues a new
 * token and a client record valid for one day, recharge gives a fixed success reply, and signedIn
 * accepts only the latest token.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.File;

/** The backend stand-in set to paid, for tests only: it signs accounts in and takes cards. */
public class PaidBackend extends BackendStandIn {
    private volatile String token;
    /** a notice that the heartbeat hands out, or null */
    public volatile String notice;

    public PaidBackend(File dataDir) {
        super(dataDir);
    }

    @Override
    protected String account(String method, JsonObject params) {
        long now = System.currentTimeMillis() / 1000L;
        // The token carries its expiry an hour ahead, e.g. at now = 1000 it is "t-4600-a-b-c";
        // each call replaces the previous token.
        token = "t-" + (now + 3600) + "-a-b-c";
        JsonObject client = new JsonObject();
        client.addProperty("client_id", "1001");
        client.addProperty("password", "pw1001");
        client.addProperty("token", token);
        client.addProperty("time", now);
        client.addProperty("expire_time", String.valueOf(now + 86400));
        client.addProperty("duration", "30");
        JsonObject data = new JsonObject();
        data.add("client", client);
        // The notice is added only when it is set, and only to replies for method "1-1-3".
        if (notice != null && "1-1-3".equals(method)) {
            data.add("app", com.google.gson.JsonParser.parseString("{\"notice\":{\"live\":[{\"txt\":\"" + notice + "\",\"time\":\"1\"}]}}"));
        }
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("msg", "ok");
        json.add("data", data);
        return json.toString();
    }

    @Override
    protected String recharge(JsonObject params) {
        // The params are ignored; every card gets the same reply.
        return "{\"code\":0,\"msg\":\"成功\",\"data\":{\"client\":{\"recharge_days\":\"30\",\"expire_time\":\"1900000000\"}}}";
    }

    @Override
    protected boolean signedIn(JsonObject params) {
        return token != null && params.has("token") && token.equals(params.get("token").getAsString());
    }
}
