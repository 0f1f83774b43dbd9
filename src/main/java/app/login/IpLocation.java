/*
 * Holds the result of an IP geolocation lookup. parse fills five string fields from a JSON object
 * body, and the getters and getDisplayLocation read them afterwards. The fields stay null until a
 * parse assigns them. If a parse throws partway, the fields it already set keep their new values.
 */
package app.login;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

public class IpLocation {
    private static final String TAG = "a";

    private String countryCode;
    private String country;
    private String regionName;
    private String city;
    private String ip;

    /**
     * Joins country, region and city with single spaces. For example, "X", "Y" and "Z" give "X Y
     * Z". If any of the three is null or empty, the result is the empty string rather than a
     * partial location.
     */
    public String getDisplayLocation() {
        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(regionName) && !TextUtils.isEmpty(city)) {
            StringBuffer sb = new StringBuffer();
            sb.append(country);
            sb.append(" ");
            sb.append(regionName);
            sb.append(" ");
            sb.append(city);
            return sb.toString();
        }
        return "";
    }

    /**
     * Null or empty input returns without touching the fields, so values from an earlier parse
     * survive. The IP address comes from the "query" key. A body that is not a JSON object throws
     * inside the try, and the exception is only logged.
     */
    public void parse(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            return;
        }
        try {
            JsonElement jsonElement = JsonParser.parseString(responseBody);
            JsonObject jsonObj = jsonElement.getAsJsonObject();

            country = JsonHelper.getAsString(jsonObj, "country");
            countryCode = JsonHelper.getAsString(jsonObj, "countryCode");
            regionName = JsonHelper.getAsString(jsonObj, "regionName");
            city = JsonHelper.getAsString(jsonObj, "city");
            ip = JsonHelper.getAsString(jsonObj, "query");
            MLog.d(TAG, toString());
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "parse err:" + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "[" + TAG +
                ": country=" + country +
                " countryCode=" + countryCode +
                " regionName=" + regionName +
                " city=" + city +
                " ip=" + ip + "]";
    }

    public String getIp() {
        return ip;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
