/*
 * Interprets a login or heartbeat server response and turns it into session state and cached app
 * settings. parseResponse first resets the per-response fields. It gives empty, HTML-error and
 * malformed bodies negative codes of its own. Otherwise it reads code and msg, maps them to a
 * login state in checkResultCode and, for an accepted code, reads the data object for app
 * settings, client credentials, token timing and server hosts. Settings go to AppAdapter storage
 * and HostUtil while parsing runs, but credentials stay in fields until applyToUserInfo copies
 * them into a UsrInfo. The getters report the most recent parseResponse.
 */
package app.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.R;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class LoginParser {
    private Context context;
    private List<UpdateApp> updateApps;

    /**
     * Set by checkResultCode from code: -1 after reset, -2 when accepted, -3, -5, -8 or -9 for
     * specific codes, -6 for other positive codes, and the code itself for unlisted
     * zero-or-negative codes.
     */
    private int loginState;
    /**
     * -1 means nothing has been parsed yet. -4 (empty body) and -7 (HTML page or non-JSON body)
     * are set locally, not returned by the server.
     */
    private int code = -1;
    private String msg;
    private String noticeText;
    private long noticeTime;

    private boolean dirtyFlag;
    private boolean imagesChanged;

    private boolean noticeChanged;

    private long serverTime;
    private String loginData;
    private String loginType;
    /**
     * reset does not clear clientId and password, and they are only replaced by non-empty values.
     * Each therefore keeps its last non-empty value across responses, and applyToUserInfo needs a
     * non-empty clientId before it writes credentials.
     */
    private String clientId;
    private String password;
    /**
     * reset does not clear the token. parseClient sets it to the empty string when the client
     * object has no token.
     */
    private String token;

    // 距离过期还有多长时间
    private long tokenRemainMillis;
    // token过期了
    private boolean tokenExpired;
    // 返回了服务器拒绝的状态码
    private boolean serverRejected;
    /**
     * Used only to format times for debug logs.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Parsed from client.expire_time, and 0 when that value is missing or not a number.
     */
    private long expireTimeStamp;
    /**
     * Parsed from client.duration, and 0 when that value is missing or not a number.
     */
    private long expireDuration;

    public LoginParser(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        updateApps = new ArrayList<>();
        // reset reads the stored notice text through context, so it must run after context is
        // assigned.
        reset();
    }

    /**
     * Clears only the per-response state. Credentials, token, loginData and loginType are not
     * touched here.
     */
    public void reset() {
        clearUpdateApps();
        dirtyFlag = false;
        imagesChanged = false;
        noticeChanged = false;
        tokenExpired = false;
        serverRejected = false;
        code = -1;
        loginState = -1;
        msg = null;
        noticeTime = -1;
        tokenRemainMillis = 0;
        serverTime = 0;
        expireDuration = 0;
        expireTimeStamp = 0;
        // Reloads the notice text last saved under the notice_text key, so saveNotice compares the
        // incoming notice with what is stored.
        noticeText = AppAdapter.Ins().getStr(context.getString(R.string.notice_text));
    }

    public void clearUpdateApps() {
        if (updateApps != null) {
            updateApps.clear();
        }
    }

    /**
     * Returns true only when checkResultCode accepts the code (0, 10012, 10016, 10017 or 10020).
     * It returns false for every locally detected error.
     */
    public boolean parseResponse(String responseBody, String loginType) {
        reset();

        this.loginData = responseBody;
        this.loginType = loginType;
        if (TextUtils.isEmpty(responseBody)) {
            msg = "JNULL";
            code = -4;
            return checkResultCode();
        } else {
            // Detects an HTML error page. For "<html><head><title>502</title></head>", preIndex is
            // 6 + 13 = 19 and endIndex is 22, so msg becomes "502". If both tags are missing,
            // preIndex is -1 + 13 = 12 and endIndex is -1, and the difference check rejects the
            // body.
            int preIndex = responseBody.indexOf("<head><title>") + "<head><title>".length();
            int endIndex = responseBody.indexOf("</title></head>");
            if (preIndex > 0 && (endIndex - preIndex) > 0) {
                msg = responseBody.substring(preIndex, endIndex);
                code = -7;
                return checkResultCode();
            }
        }

        // A parse exception, or a JSON value that is not an object, leaves jsonObj null, and the
        // body is reported as code -7 with msg "JFmtErr".
        JsonObject jsonObj = null;
        try {
            JsonElement jsonElement = JsonParser.parseString(responseBody);
            jsonObj = jsonElement.getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("LoginParser", "LoginParser parse: " + e.getMessage());
        }
        if (jsonObj == null) {
            msg = "JFmtErr";
            code = -7;
            return checkResultCode();
        }
        this.code = JsonHelper.getAsInt(jsonObj, "code");
        this.msg = JsonHelper.getAsString(jsonObj, "msg");
        // checkResultCode runs before parseClient, so its empty-token test sees the token left by
        // the previous response (null on the first one). A missing data object still returns true.
        if(checkResultCode()) {
            JsonObject dataObj = JsonHelper.getAsObject(jsonObj, "data");
            if (dataObj != null) {
                parseAppData(dataObj, loginType);
                parseClient(dataObj);
                handleServerHosts(dataObj);
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Copies the last parse into usrInfo. The message and state are always copied; credentials and
     * expiry only when the body, login type and client id are all present. Type "1-1-2" also
     * writes the expire duration and keeps the raw body under SER_DATA_LOGIN, and type "1-1-3"
     * keeps it under SER_DATA_HEART. A non-OK login deletes that cached body instead.
     */
    public void applyToUserInfo(UsrInfo usrInfo, boolean isUpdate) {
        usrInfo.setMsgStr(msg);
        usrInfo.setState(this.loginState);

        //必须从服务器返回值才能写入
        if (!TextUtils.isEmpty(this.loginData) && !TextUtils.isEmpty(this.loginType)
                && !TextUtils.isEmpty(this.clientId) ) {
            usrInfo.putInfo("SER_ID", this.clientId);
            usrInfo.putInfo("SER_PS", this.password);
            usrInfo.putInfo("SER_TOKEN", this.token);
            // Holds the later of device and server time in milliseconds, or 0 when no token timing
            // was computed.
            usrInfo.putInfo("SER_TOKEN_TIME", String.valueOf(this.serverTime));
            usrInfo.setExpireTimeStamp(expireTimeStamp);
            if ("1-1-2".equals(loginType)) {

                usrInfo.setExpire(expireDuration);
                // Depends on the state written into usrInfo at the top of this method.
                if (usrInfo.isLoginOK()) {
                    usrInfo.putInfo("SER_DATA_LOGIN", this.loginData);
                } else {
                    usrInfo.delInfo("SER_DATA_LOGIN");
                }
            }
            if ("1-1-3".equals(loginType)) {
                if (usrInfo.isLoginOK()) {
                    usrInfo.putInfo("SER_DATA_HEART", this.loginData);
                } else {
                    usrInfo.delInfo("SER_DATA_HEART");
                }
            }
            // Persists the shared UsrInfo.Ins() instance, which is the passed usrInfo only if the
            // caller passed that same object.
            if(isUpdate) {
                //更新UsrInfo的状态
                UsrInfo.Ins().writeUserInfo(context);
            }
        }
    }

    public void saveUserInfo(UsrInfo usrInfo) {
        applyToUserInfo(usrInfo, true);
    }

    /*api返回状态码*/
    public int getCode() {
        return code;
    }

    /*根据返回码得出的登录状态*/
    public int getState() {
        return loginState;
    }

    public void setMsg(String s) {
        msg = s;
    }

    public boolean isImagesChanged() {
        return imagesChanged;
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public boolean isNoticeChanged() {
        return noticeChanged;
    }

    public String getNoticeText() {
        return noticeText;
    }

    /** the notice has no title of its own */
    public String getInfoTitle() {
        return "";
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    //距离token过期还有多少毫秒.不考虑请求网络的时间
    public long getRemainMillis() {
        return tokenRemainMillis;
    }

    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }

    /**
     * Order matters. parseUpgrades clears and refills updateApps, and then parseUpgradeTag adds
     * this app only if the list does not already hold it. parseUpgrades clears the list even when
     * the app object is missing.
     */
    private void parseAppData(JsonObject dataObj, String loginType) {
        if (dataObj == null)
            return;
        JsonObject appObj = JsonHelper.getAsObject(dataObj, "app");

        saveContact(appObj);
        saveNotice(appObj, loginType);
        saveImages(appObj, loginType);
        parseUpgrades(appObj);
        parseUpgradeTag(appObj);
    }

    /**
     * Reads data.client. The token should split on dashes into five parts, the second being the
     * token's expiry in epoch seconds. If it does not, or the server "time" is 0, only the token
     * string is stored and the remaining time stays 0.
     */
    private void parseClient(JsonObject dataObj) {
        if (dataObj == null)
            return;

        JsonObject appObj = JsonHelper.getAsObject(dataObj, "client");
        if (appObj==null)
            return;

        String expireTime = JsonHelper.getAsString(appObj, "expire_time");
        String clientId = JsonHelper.getAsString(appObj, "client_id");
        String password = JsonHelper.getAsString(appObj, "password");
        String duration = JsonHelper.getAsString(appObj, "duration");
        String token = JsonHelper.getAsString(appObj, "token");
        Timber.tag("LoginParser").d("expireTime = %s", expireTime);
        Timber.tag("LoginParser").d("duration = %s", duration);

        long serTimeSec = JsonHelper.getAsLong(appObj, "time");

        try {
            expireTimeStamp = Long.parseLong(expireTime);
        } catch (Exception e) {
            expireTimeStamp = 0;
        }
        try {
            expireDuration = Long.parseLong(duration);
        } catch(Exception e) {
            expireDuration = 0;
        }
        // Empty values leave the previous credentials in place instead of clearing them.
        if(!TextUtils.isEmpty(clientId)) {
            this.clientId = clientId;
        }
        if(!TextUtils.isEmpty(password)) {
            this.password = password;
        }
        if(TextUtils.isEmpty(token)) {
            this.token = "";
        }else {
            this.token = token;
            if(serTimeSec==0) {
                return;
            }

            // A token without exactly five parts is kept, but its remaining time is not
            // calculated.
            String[] tokens = token.split("-");
            if(tokens.length!=5) {
                return;
            }
            long serverTimeMillis = new Date(serTimeSec * 1000).getTime();
            long deviceTimeMillis = System.currentTimeMillis();

            // Takes the later clock, which gives the smaller remaining time. For example, server
            // time 1,000,000 s is 1,000,000,000 ms; if the device reads 999,990,000 ms, serverTime
            // becomes 1,000,000,000.
            this.serverTime = deviceTimeMillis<serverTimeMillis? serverTimeMillis:deviceTimeMillis;

            // A non-numeric second part throws NumberFormatException, which propagates out of
            // parseResponse.
            long tokenSecs = Long.parseLong(tokens[1]);
            Date tokenTime = new Date(tokenSecs * 1000);
            Timber.tag("LoginParser").d("tokenTime %s", dateFormat.format(tokenTime));
            Timber.tag("LoginParser").d("ser Time %s", dateFormat.format(new Date(serverTimeMillis)));
            Timber.tag("LoginParser").d("dev Time %s", deviceTimeMillis);
            Timber.tag("LoginParser").d("cur Time %s", this.serverTime);
            // Example: a token part of 1,000,600 s and a serverTime of 1,000,000,000 ms leave
            // 600,000 ms. That exceeds the 120,000 ms margin, so 480,000 ms is reported. With
            // 90,000 ms left, the margin is not subtracted. Zero or less marks the token expired.
            this.tokenRemainMillis = tokenTime.getTime() - this.serverTime;
            this.tokenExpired = tokenRemainMillis <= 0;
            //留出2分钟的余量
            long safeMillis = 2*60*1000;
            if(!this.tokenExpired && this.tokenRemainMillis>safeMillis) {
                this.tokenRemainMillis -= safeMillis;
            }
        }
    }

    /**
     * Skipped for login type "1-1-2". Otherwise it takes the first entry of the notice array under
     * UsrInfo's content tag. A missing object, an empty array or an empty "txt" clears the stored
     * notice. "time" is in seconds, and a missing or non-numeric value leaves it at 0.
     */
    private void saveNotice(JsonObject appObj, String loginType) {
        if (appObj == null)
            return;

        if (!TextUtils.isEmpty(loginType) && loginType.equals("1-1-2")) {
            return;
        }
        String contentString = UsrInfo.Ins().getContentTAG();

        JsonObject noticeObj = JsonHelper.getAsObject(appObj, "notice");
        if (noticeObj == null) {
            saveNotice("", 0);
            return;
        }
        JsonArray noticeArray = JsonHelper.getAsArray(noticeObj, contentString);
        int length = noticeArray == null ? 0 : noticeArray.size();
        if (length <= 0) {
            saveNotice("", 0);
            return;
        }
        String nextNoticeText = "";
        JsonObject firstNotice = noticeArray.get(0).getAsJsonObject();
        nextNoticeText = JsonHelper.getAsString(firstNotice, "txt");
        if (TextUtils.isEmpty(nextNoticeText)) {
            saveNotice("", 0);
            return;
        }

        String timeStr = JsonHelper.getAsString(firstNotice, "time");
        long createTime = 0;
        try {
            createTime = Long.parseLong(timeStr) * 1000;
        } catch (Exception e) {
        }

        saveNotice(nextNoticeText, createTime);
    }

    private void handleServerHosts(JsonObject dataObj) {
        HostUtil.Ins().handleServerHosts(context, dataObj);
    }

    /**
     * Adds an entry for this app from the flat upgrade_version and upgrade_url fields. It does so
     * only if parseUpgrades did not add one already (checked through UpdateApp's equals) and the
     * server version is above the installed versionCode. For example, installed version 41 with
     * "42" adds an entry at version 42, while "41" or a non-numeric value adds nothing.
     */
    private void parseUpgradeTag(JsonObject appObj) {
        Timber.tag("LoginParser").d("handleSingleUpdateTag");
        if (appObj == null)
            return;
        UpdateApp selfApp = new UpdateApp();
        selfApp.setPackageName(context.getPackageName());
        if (updateApps.contains(selfApp)) {
            return;
        }
        String upgradeVersion = JsonHelper.getAsString(appObj, "upgrade_version");
        String upgradeUrl = JsonHelper.getAsString(appObj, "upgrade_url");
        String upgradeNotes = JsonHelper.getAsString(appObj, "upgrade_notes");
        Timber.tag("LoginParser").d("handleSingleUpdateTag upgradeVersion=" + upgradeVersion + " upgradeUrl=" + upgradeUrl);
        if (!TextUtils.isEmpty(upgradeVersion) && !TextUtils.isEmpty(upgradeUrl)) {
            try {
                int newVersion = Integer.parseInt(upgradeVersion);
                selfApp.setVersion(context.getPackageManager().getPackageInfo(selfApp.getPackageName(), 0).versionCode);
                if (selfApp.getVersion() < newVersion) {
                    selfApp.setVersion(newVersion);
                    selfApp.setTips(TextUtils.isEmpty(upgradeNotes) ? context.getString(R.string.self_check_update_tips)
                            : upgradeNotes);
                    selfApp.setUrl(upgradeUrl);
                    updateApps.add(selfApp);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds updateApps for this app and the packages listed in key_need_check_update_packages.
     * Candidates are first collected in packageMap with their installed versionCode. Each server
     * entry for a known candidate then either raises its version and sets url and tips, or drops
     * the candidate when it is not newer. Every candidate still in the map is added, including
     * candidates no server entry mentioned, which keep their installed version and no url.
     */
    private void parseUpgrades(JsonObject appObj) {
        if (updateApps == null)
            return;

        // Cleared before the null check so that entries from an earlier response never survive.
        updateApps.clear();

        if (appObj == null)
            return;
        JsonArray upgradeArray = JsonHelper.getAsArray(appObj, "upgrade");
        int asize = upgradeArray == null ? 0 : upgradeArray.size();
        if (asize == 0) {
            return;
        }
        Resources resources = context.getResources();
        String[] packages = resources.getStringArray(R.array.key_need_check_update_packages);
        String[] tips = resources.getStringArray(R.array.key_need_check_update_tips);
        String localTips = resources.getString(R.string.self_check_update_tips);
        int packageSize = packages == null ? 0 : packages.length;
        int tipSize = tips == null ? 0 : tips.length;
        PackageManager manager = context.getPackageManager();
        Map<String, UpdateApp> packageMap = new ArrayMap<>();
        String selfPackage = context.getPackageName();
        // If this app's package info cannot be read, this app is not a candidate.
        try {
            PackageInfo selfPackageInfo = manager.getPackageInfo(selfPackage, 0);
            UpdateApp selfUpdateApp = new UpdateApp();
            selfUpdateApp.setPackageName(selfPackage);
            selfUpdateApp.setVersion(selfPackageInfo.versionCode);
            selfUpdateApp.setTips(localTips);
            packageMap.put(selfPackage, selfUpdateApp);

        }catch(Exception e) {
        }

        for (int i = 0; i < packageSize; i++) {
            String pinfo = packages[i];
            if (TextUtils.isEmpty(pinfo)) {
                continue;
            }
            if(pinfo.equals(selfPackage)) {
                continue;
            }
            // Each resource entry has the form package-flag, such as "pkg-1". An entry without a
            // dash is skipped.
            String[] infos = pinfo.split("-");
            int infoLen = infos.length;
            if (infoLen < 2) {
                continue;
            }
            String packageName = infos[0];
            Timber.tag("LoginParser").d("parseUpgrade %s", packageName);
            int vcode = 0;
            PackageInfo packageInfo = null;
            try {
                packageInfo = manager.getPackageInfo(packageName, 0);
                vcode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // && binds tighter than ||. Flag "0" therefore adds the package even when it is not
            // installed (version 0), flag "1" only when it is installed, and any other flag skips
            // it.
            if (infos[1].equals("0") || infos[1].equals("1") && packageInfo != null) {
                UpdateApp app = new UpdateApp();
                app.setPackageName(packageName);
                // Tips are matched to packages by position in the two resource arrays. A missing
                // tip falls back to the default update text.
                app.setTips(i < tipSize ? tips[i] : localTips);
                app.setVersion(vcode);
                MLog.d("LoginParser", "add packageName=" + packageName);
                packageMap.put(packageName, app);
            }
        }

        for (int i = 0; i < asize; i++) {
            JsonObject upgradeObj = upgradeArray.get(i).getAsJsonObject();
            String packageName = JsonHelper.getAsString(upgradeObj, "packagename");
            UpdateApp app = packageMap.get(packageName);
            if (app == null) {
                continue;
            }
            String versionStr = JsonHelper.getAsString(upgradeObj, "version");
            int version = 0;
            try {
                version = Integer.parseInt(versionStr);
            } catch (Exception e) {
            }
            // A non-numeric version counts as 0, so it drops the candidate unless the installed
            // version is negative.
            if (version <= app.getVersion()) {
                packageMap.remove(packageName);
                continue;
            }
            app.setVersion(version);
            String url = JsonHelper.getAsString(upgradeObj, "url");
            if (!TextUtils.isEmpty(url)) {
                app.setUrl(url);
                // Here the tip is picked by the index in the server array, not the resource array.
                app.setTips(i < tipSize ? tips[i] : localTips);
            }
        }
        Iterator<String> iter = packageMap.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            UpdateApp uApp = packageMap.get(key);
            updateApps.add(uApp);
        }
        MLog.d("LoginParser", "updateApps=" + updateApps);
    }

    /**
     * Marks the notice changed when the stored text is empty, the text differs or the time
     * differs. noticeTime is -1 after reset, and time here is 0 or a multiple of 1000, so the
     * first call after reset always counts as a change. Empty text removes the stored text and
     * saves time 0; otherwise the text and time are saved.
     */
    private void saveNotice(String text, long time) {
        String ntextKey = context.getString(R.string.notice_text);
        String ntimeKey = context.getString(R.string.notice_duration);

        if (TextUtils.isEmpty(this.noticeText) || !text.equals(this.noticeText)
                || this.noticeTime != time) {
            noticeChanged = true;
            this.noticeText = text;
        }
        if (noticeChanged) {
            if (TextUtils.isEmpty(this.noticeText)) {
                AppAdapter.Ins().remove(ntextKey);
                noticeTime = 0;
            } else {
                AppAdapter.Ins().saveStr(ntextKey, this.noticeText);
                noticeTime = time;
            }
            AppAdapter.Ins().saveLong(ntimeKey, noticeTime);
        }
    }

    /**
     * Skipped for login type "1-1-2". Collects the distinct non-empty URLs from the array under
     * the content tag. imagesChanged is set when any URL is not in the cached list, and only then
     * is the new list cached. A new list that only drops old URLs therefore leaves the old cache
     * in place, and an empty array leaves it untouched.
     */
    private void saveImages(JsonObject appObj, String loginType) {
        if (appObj == null)
            return;
        if (!TextUtils.isEmpty(loginType) && loginType.equals("1-1-2")) {
            return;
        }
        String contentString = UsrInfo.Ins().getContentTAG();

        JsonObject imagesObj = JsonHelper.getAsObject(appObj, "img");
        if (imagesObj == null)
            return;
        JsonArray imageArray = JsonHelper.getAsArray(imagesObj, contentString);

        int asize = imageArray == null ? 0 : imageArray.size();
        if (asize <= 0)
            return;

        List<String> oldUrlList = AppAdapter.Ins().getSysImgUrls(context);
        List<String> newUrlList = new ArrayList<String>(asize);
        int oldCount = oldUrlList == null ? 0 : oldUrlList.size();
        String temp;
        for (int i = 0; i < asize; i++) {
            temp = imageArray.get(i).getAsString();
            if (!TextUtils.isEmpty(temp) && !newUrlList.contains(temp)) {
                if (oldCount <= 0 || !oldUrlList.contains(temp)) {
                    imagesChanged = true;
                }
                newUrlList.add(temp);
            }
        }

        if (imagesChanged) {
            AppAdapter.Ins().cacheSysImgUrls(context, newUrlList);
        }
    }

    /**
     * Writes the contact whenever the app object exists, without checking the value read.
     */
    private void saveContact(JsonObject appObj) {
        if (appObj == null)
            return;

        String contactKey = context.getString(R.string.contact_key);
        String contact = JsonHelper.getAsString(appObj, "contact");

        AppAdapter.Ins().saveStr(contactKey, contact);
    }

    /**
     * Maps code to loginState and the returned accept flag, and sets serverRejected and
     * tokenExpired. 0, 10012, 10017 and 10020 give state -2. 10016 gives -3 and returns true while
     * also flagging the response as rejected. 10032, 10014 and 10015 give -9, -8 and -5. For
     * example, -4 from an empty body gives state -4.
     */
    private boolean checkResultCode() {
        switch (code) {
            case 0:
            case 10020:
            case 10012:
            case 10017:
                if(TextUtils.isEmpty(token)) {
                    tokenExpired = true;
                }
                loginState = -2;
                return true;
            case 10032:
                serverRejected = true;
                tokenExpired = false;
                loginState = -9;
                return false;
            case 10014:
                serverRejected = true;
                tokenExpired = false;
                loginState = -8;
                return false;
            case 10015:
                serverRejected = true;
                tokenExpired = false;
                loginState = -5;
                return false;
            case 10016:
                serverRejected = true;
                tokenExpired = false;
                loginState = -3;
                return true;
            default:
                loginState = code > 0 ? -6 : code;
                serverRejected = true;
                tokenExpired = false;
                return false;
        }
    }
}
