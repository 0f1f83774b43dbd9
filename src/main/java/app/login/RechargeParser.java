/*
 * Reads a recharge response and applies it directly to the shared UsrInfo. It stores the message,
 * takes data.client.expire_time as the new expiry timestamp and adds recharge_days to the current
 * expire value. getMsg returns the stored message, and reset clears it along with the day count.
 */
package app.login;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;

public class RechargeParser {
    private static final String TAG = "c";
    private String msg;
    private String rechargeDays;

    public void parse(String body) {
        if (TextUtils.isEmpty(body))
            return;
        try {
            JsonElement jElement = JsonParser.parseString(body);
            JsonObject jsonObj = jElement == null ? null : jElement.getAsJsonObject();
            if (jsonObj == null)
                return;

            jElement = jsonObj.get("code");
            int code = jElement == null ? -1 : jElement.getAsInt();

            jElement = jsonObj.get("msg");
            msg = jElement == null ? "" : jElement.getAsString();
            jElement = jsonObj.get("data");
            // Returns without touching UsrInfo when data or data.client is absent. msg has already
            // been set by then.
            jElement = jElement == null ? null : jElement.getAsJsonObject().get("client");
            if (jElement == null)
                return;
            JsonObject clientObj = jElement.getAsJsonObject();
            jElement = clientObj.get("recharge_days");
            // A missing recharge_days counts as "0". A missing expire_time throws on the next
            // line, and the catch only logs it, leaving UsrInfo unchanged.
            rechargeDays = jElement == null ? "0" : jElement.getAsString();
            jElement = clientObj.get("expire_time");
            String tmpTime = jElement.getAsString();
            UsrInfo usrInfo = UsrInfo.Ins();

            usrInfo.setExpireTimeStamp(Long.parseLong(tmpTime));

            long rechargeDays = Long.parseLong(this.rechargeDays);
            // The sum is written only when positive. For example, expire 10 plus 30 days gives 40,
            // while a total of 0 or less keeps the old value even though the timestamp was already
            // updated.
            long _tmp = usrInfo.getExpire() + rechargeDays;
            if (_tmp > 0) {
                usrInfo.setExpire(_tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "parse err:" + e.getMessage());
        }
    }

    public String getMsg() {
        return msg;
    }

    public void reset() {
        this.msg = null;
        this.rechargeDays = null;
    }
}
