package com.rendara.data;

import com.google.gson.JsonObject;
import com.rendara.utils.CYUtil;

/**
 * A request of the account transfer service: {"app_id", "type", "time", "sign", "data"}, signed
 * with the transfer key. generate_key stores data.value under a new key for "expire" seconds;
 * get_value and exist_key name data.key.
 */
public class TransferFData {
    /** seconds that a generated key stays valid */
    private static final int KEY_EXPIRE_SEC = 1800;
    private final JsonObject data = new JsonObject();
    private final JsonObject root = new JsonObject();

    public void createParams(String token, String qrText) {
        data.addProperty("token", token);
        data.addProperty("value", qrText);
    }

    public void createParams(String key) {
        data.addProperty("key", key);
    }

    public void createSign(String appId, int type) {
        String time = String.valueOf(java.lang.System.currentTimeMillis() / 1000L);
        root.addProperty("app_id", appId);
        root.addProperty("type", type);
        root.addProperty("time", time);
        root.addProperty("sign", CYUtil.md5(appId + type + time + data + UsrInfo.Ins().getTransferKey()));
    }

    public String makeGenerateJson() {
        JsonObject json = root.deepCopy();
        json.add("data", data);
        json.addProperty("expire", KEY_EXPIRE_SEC);
        return json.toString();
    }

    public String makeOthJson() {
        JsonObject json = root.deepCopy();
        json.add("data", data);
        return json.toString();
    }
}
