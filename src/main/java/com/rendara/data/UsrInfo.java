/*
 * Keeps the process-wide registration and login data. A lazily created singleton holds a string
 * map of registration, service, token and network values, along with settings fields and an atomic
 * login state. readUserInfo first loads saved values into the map, then overrides them from
 * explicit credentials, from auto-registration or from the config file named by confName. Most
 * helpers come in pairs: one acts on the internal map and one on any map passed in. Token expiry
 * compares a time built into the token with a server time stored in the same map. release drops
 * the singleton, so the next Ins builds a fresh, empty one.
 */
package com.rendara.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.rendara.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class UsrInfo {

    //注册ID
    public static final String KEY_REG_ID = "REG_ID";
    //注册密码
    public static final String KEY_REG_PS = "REG_PS";
    //注册SN
    public static final String KEY_REG_SN = "REG_SN";
    //注册序列号
    public static final String KEY_REG_SERIAL = "REG_SERIAL";
    //硬件标识
    public static final String KEY_APP_HARDWARE = "APP_HARDWARE";

    //服务ID
    public static final String KEY_SER_ID = "SER_ID";
    //服务密码
    public static final String KEY_SER_PS = "SER_PS";
    //请求令牌
    public static final String KEY_SER_TOKEN = "SER_TOKEN";
    //服务器时间
    public static final String KEY_SER_TOKEN_TIME = "SER_TOKEN_TIME";
    //登陆数据
    public static final String KEY_SER_DATA_LOGIN = "SER_DATA_LOGIN";
    //心跳数据
    public static final String KEY_SER_DATA_HEART = "SER_DATA_HEART";

    //网络IP
    public static final String KEY_NET_IP = "NET_IP";
    //网络地址
    public static final String KEY_NET_ADDR = "NET_ADDR";
    //网络信息
    public static final String KEY_NET_INFO = "NET_INFO";

    //状态字段
    //未登陆
    public static final int STATE_NONE = -1;
    //已登陆
    public static final int STATE_OK = -2;
    //已过期
    public static final int STATE_EXPIRE = -3;
    //网络错误
    public static final int STATE_NET_BAD = -4;
    //本地信息错误
    public static final int STATE_INFO_ERR = -5;

    //其他服务器错误
    public static final int STATE_OTH_SER_ERR = -6;

    //其他错误
    public static final int STATE_OTH_ERR = -7;

    //已存在错误
    public static final int STATE_EXISTS_ERR = -8;

    //本地已经登录
    public static final int STATE_LOGINED_ERR = -9;

    //登录状态
    private AtomicInteger state = new AtomicInteger(STATE_NONE);
    //应用ID
    private String appID;
    //应用KEY
    private String appKEY;

    //XAK
    private String xak;

    public String getXak() {
        return xak;
    }

    public void setXak(String xak) {
        this.xak = xak;
    }

    //相关认证信息Map
    private ArrayMap<String, String> infoMap;

    //过期时间戳
    private long expireTimeStamp;

    //有效期
    private long expire;

    //传输密钥
    private String transferKey;

    //服务器内网地址
    private String innerHost;

    //内容标签
    private String contentTAG;

    //配置名称
    private String confName;

    //视频库服务器地址
    private String vodApiPath;

    //视频库秘钥
    private String vodKey;

    //TOKEN长度
    private int tlen;

    private int devType;

    //手动更新登录模式
    private boolean manuallyLogin;

    //自动注册模式
    private boolean autoRegMode;

    //错误提示
    private String errTips;
    //错误提示头信息
    private String errTipsHead;

    //是否展示其他提示
    private boolean showTips;

    //是否需要检测包版本参数
    private String needCheckPackageInfoForUpdate;

    //自定义信息提供者
    private String providerStr;

    //控制说明
    private String msgStr;

    //实例
    private static volatile UsrInfo ins;

    //日志TAG
    private static final String TAG = "UsrInfo";

    //用户信息配置
    private UsrInfo() {
        // The map must exist before reset runs; reset itself only clears tlen and expire and sets
        // the state to STATE_NONE.
        infoMap = new ArrayMap<>();
        reset();
    }

    /**
     * Double-checked locking on the volatile ins creates exactly one instance, even when several
     * threads call Ins first at the same time.
     */
    public static UsrInfo Ins() {
        if (ins == null) {
            synchronized (UsrInfo.class) {
                if (ins == null) {
                    ins = new UsrInfo();
                }
            }
        }
        return ins;
    }

    //复制基础信息到指定Map
    public void copyBaseInfo(Map<String, String> map) {
        // Copies from the internal map into the given target.
        copyBaseInfo(infoMap, map);
    }

    /**
     * 复制基础信息
     *
     * @param map       来源
     * @param targetMap 目标
     */
    public void copyBaseInfo(Map<String, String> map, Map<String, String> targetMap) {
        // Only these six keys are copied. A missing or empty source value is skipped, so the
        // target keeps any value it already had for that key.
        String[] keys = {
                KEY_REG_ID,
                KEY_REG_PS,
                KEY_REG_SN,
                KEY_SER_ID,
                KEY_SER_PS,
                KEY_SER_TOKEN};
        String str = null;
        for (String key : keys) {
            str = map.get(key);
            if (!TextUtils.isEmpty(str)) {
                targetMap.put(key, str);
            }
        }
    }

    //删除数据
    public void delInfo(String key) {
        delInfo(key, infoMap);
    }

    /**
     * 删除数据
     */
    public void delInfo(String key, Map<String, String> map) {
        // An empty key or null map makes this a no-op.
        if (TextUtils.isEmpty(key) || map == null) return;
        map.remove(key);
    }

    /**
     * 删除数据集合
     */
    public void delInfos() {
        infoMap.clear();
    }

    /**
     * 生成默认用户信息
     */
    public void genDefUsrInfo(Context context) {
        // putAutoRegInfo and putSerial fill infoMap first. The hardware id below reads
        // KEY_REG_SERIAL, so this order matters.
        CYUtil.putAutoRegInfo(context, infoMap);
        CYUtil.putSerial(context, infoMap);
        // The hardware id is built from a one-element array holding the serial that putSerial just
        // stored.
        String[] serials = {getInfo(KEY_REG_SERIAL)};

        String hardWare = Dev.genHardware(context, serials);

        putInfo(KEY_APP_HARDWARE, hardWare);
    }

    /**
     * 拼接邮件信息
     *
     * @return 以"-"连接的信息
     */
    public String genEmail(boolean isHardwareCode) {
        // Joins the chosen values with "-" and skips empty ones. With the hardware id "H" and reg
        // id "I" the result is "H-I". In the other mode, with network info empty, serial "S" and
        // id "I", the result is "-S-I", because the dash is added before every value after the
        // first.
        String[] values = null;
        if (isHardwareCode) {
            values = new String[]{
                    getInfo(KEY_APP_HARDWARE),
                    getInfo(KEY_REG_ID)
            };
        } else {
            values = new String[]{
                    getInfo(KEY_NET_INFO),
                    getInfo(KEY_REG_SERIAL),
                    getInfo(KEY_REG_ID)
            };
        }

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(values[0])) {
            builder.append(values[0]);
        }
        String v = null;
        for (int i = 1; i < values.length; i++) {
            v = values[i];
            if (!TextUtils.isEmpty(v)) {
                builder.append("-").append(v);
            }
        }
        return builder.toString();
    }

    //获取本地心跳请求接口缓存路径
    public String getCacheHeartPath(Context context) {
        // Uses the current confName, so the file name changes whenever setConfName is called.
        return getCacheHeartPath(context, confName);
    }

    /**
     * 获取本地心跳请求接口缓存路径
     */
    public String getCacheHeartPath(Context context, String cfn) {
        // Builds root path, separator, cfn and a fixed suffix; cfn "a" gives
        // "<root>/a_ser_req_heart.json".
        return Utils.getRootPath(context) +
                File.separator +
                cfn +
                "_ser_req_heart.json";
    }

    //获取本地登陆请求接口缓存路径
    public String getCacheLoginPath(Context context) {
        return getCacheLoginPath(context, confName);
    }

    /**
     * 获取本地登陆请求接口缓存路径
     */
    public String getCacheLoginPath(Context context, String cfn) {
        // Same layout as the heart path but with "_ser_req_login.json"; cfn "a" gives
        // "<root>/a_ser_req_login.json".
        return Utils.getRootPath(context) +
                File.separator +
                cfn +
                "_ser_req_login.json";
    }

    //获取用户信息
    public String getInfo(String key) {
        return getInfo(key, infoMap);
    }

    /**
     * 获取用户信息
     */
    public String getInfo(String key, Map<String, String> map) {
        // Returns "" only for a null map or empty key. A missing key yields null from map.get,
        // which is why callers test the result with TextUtils.isEmpty.
        if (map == null || TextUtils.isEmpty(key)) return "";
        return map.get(key);
    }

    //返回用户IP和地址
    public String[] getIpAndAddr(Context context) {
        // Reads the stored IP and address through AppAdapter, using keys taken from string
        // resources. Placeholder text replaces any value that is empty.
        String uip = AppAdapter.Ins().getStr(context.getString(R.string.uip));
        String uaddr = AppAdapter.Ins().getStr(context.getString(R.string.uaddr));
        return new String[]
                {
                        TextUtils.isEmpty(uip) ? "XXX.XXX.XXX.XXX" : uip,
                        TextUtils.isEmpty(uaddr) ? "XXX" : uaddr
                };
    }

    //服务器系统时间
    public long getSerSysTime(Map<String, String> map) {
        // Falls back to the device clock when the stored server time is missing, cannot be parsed,
        // or is zero or negative. For example, "abc" throws, the exception is swallowed, and
        // currentTimeMillis is returned.
        long serstt = 0;
        try {
            serstt = Long.parseLong(map.get(KEY_SER_TOKEN_TIME));
        } catch (Exception e) {
        }
        if (serstt <= 0) {
            serstt = java.lang.System.currentTimeMillis();
        }
        return serstt;
    }

    public long getTokenTime() {
        return getTokenTime(infoMap);
    }

    /**
     * 获取token时间戳
     */
    public long getTokenTime(Map<String, String> map) {
        String token = map.get(KEY_SER_TOKEN);
        Log.d(TAG, "getTokenTime keys=" + map.keySet());
        // A non-empty token is logged as "***"; only an empty or null token is printed as it is.
        Log.d(TAG, "getTokenTime token=" + (TextUtils.isEmpty(token) ? token : "***"));
        if (!TextUtils.isEmpty(token)) {
            // The token must split on "-" into exactly five parts, and the second part is a time
            // in seconds. "x-1000-y-z-w" gives 1000 * 1000 = 1000000 ms. Any other shape returns
            // 0. A non-numeric second part throws NumberFormatException out of this method.
            String[] tmp = token.split("-");
            if (tmp.length == 5) {
                return new Date(Long.parseLong(tmp[1]) * 1000L).getTime();
            }
        }
        return 0;
    }

    public boolean infoIsOK() {
        return infoIsOK(infoMap);
    }

    /**
     * 用户信息已经配置
     */
    public boolean infoIsOK(Map<String, String> map) {
        // Requires the three registration values plus a service id and service password, all
        // non-empty.
        return regInfoIsOK(map) &&
                !TextUtils.isEmpty(getInfo(KEY_SER_ID, map)) &&
                !TextUtils.isEmpty(getInfo(KEY_SER_PS, map));
    }

    //输入用户信息
    public void putInfo(String key, String data) {
        putInfo(key, data, infoMap);
    }

    /**
     * 输入用户信息
     */
    public void putInfo(String key, String data, Map<String, String> map) {
        // Empty data is ignored, so this cannot blank out a key; delInfo is the way to remove one.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data) || map == null) return;
        map.put(key, data);
    }

    public boolean regInfoIsOK() {
        return regInfoIsOK(infoMap);
    }

    /**
     * 注册信息已经配置
     */
    public boolean regInfoIsOK(Map<String, String> map) {
        // All three of reg id, reg password and reg SN must be non-empty.
        return !TextUtils.isEmpty(getInfo(KEY_REG_ID, map)) &&
                !TextUtils.isEmpty(getInfo(KEY_REG_PS, map)) &&
                !TextUtils.isEmpty(getInfo(KEY_REG_SN, map));
    }

    //解析用户信息
    public Map<String, String> parseIn(String instr) {
        // Every listed key is put into the result whether or not the JSON contains it, so the map
        // always carries these thirteen keys with whatever getAsString returns.
        Log.d(TAG, "parseIn inStr=" + instr);
        JsonObject jobj = JsonHelper.getAsObject(instr);
        Map<String, String> map = new ArrayMap<>();
        map.put(KEY_REG_ID, JsonHelper.getAsString(jobj, KEY_REG_ID));
        map.put(KEY_REG_PS, JsonHelper.getAsString(jobj, KEY_REG_PS));
        map.put(KEY_REG_SN, JsonHelper.getAsString(jobj, KEY_REG_SN));
        map.put(KEY_REG_SERIAL, JsonHelper.getAsString(jobj, KEY_REG_SERIAL));
        map.put(KEY_SER_ID, JsonHelper.getAsString(jobj, KEY_SER_ID));
        map.put(KEY_SER_PS, JsonHelper.getAsString(jobj, KEY_SER_PS));
        map.put(KEY_SER_TOKEN, JsonHelper.getAsString(jobj, KEY_SER_TOKEN));
        map.put(KEY_SER_TOKEN_TIME, JsonHelper.getAsString(jobj, KEY_SER_TOKEN_TIME));
        map.put(KEY_SER_DATA_LOGIN, JsonHelper.getAsString(jobj, KEY_SER_DATA_LOGIN));
        map.put(KEY_SER_DATA_HEART, JsonHelper.getAsString(jobj, KEY_SER_DATA_HEART));
        map.put(KEY_NET_IP, JsonHelper.getAsString(jobj, KEY_NET_IP));
        map.put(KEY_NET_ADDR, JsonHelper.getAsString(jobj, KEY_NET_ADDR));
        map.put(KEY_NET_INFO, JsonHelper.getAsString(jobj, KEY_NET_INFO));
        return map;
    }

    //读取用户信息
    public void readUserInfo(Context context, String regID, String regPS, boolean reLogin) {
        // The password is logged as "***" unless it is empty.
        Log.d(TAG, String.format("readUserInfo pid=%d regId=%s regPs=%s", android.os.Process.myPid(), regID, TextUtils.isEmpty(regPS) ? regPS : "***"));
        try {
            // loadSavedInfo loads infoMap first; each branch below then overrides parts of it.
            CYUtil.loadSavedInfo(context, infoMap);

            // Explicit credentials win over the saved ones. The service password is set equal to
            // the registration password. The saved service id and cached login and heart data are
            // removed, so stale server data is not mixed with the new account.
            if (!TextUtils.isEmpty(regID) && !TextUtils.isEmpty(regPS)) {
                //外部指定登陆账户和密码
                infoMap.put(KEY_REG_ID, regID);
                infoMap.put(KEY_REG_PS, regPS);
                infoMap.put(KEY_SER_PS, regPS);
                infoMap.remove(KEY_SER_ID);
                infoMap.remove(KEY_SER_DATA_LOGIN);
                infoMap.remove(KEY_SER_DATA_HEART);
                //主动生成配置
                CYUtil.putSerial(context, infoMap);
                //生成硬件标识
                String[] serials = {getInfo(KEY_REG_SERIAL)};
                // putSerial above must run first, because the hardware id reads KEY_REG_SERIAL.
                String hardWare = Dev.genHardware(context, serials);
                putInfo(KEY_APP_HARDWARE, hardWare);
            } else if (!reLogin && autoRegMode) {
                //自动注册
                Ins().genDefUsrInfo(context);

                // Like the explicit-credential branch, this drops the server id and cached
                // responses after the new registration values are generated.
                infoMap.remove(KEY_SER_ID);
                infoMap.remove(KEY_SER_DATA_LOGIN);
                infoMap.remove(KEY_SER_DATA_HEART);
            } else {
                //读取配置文件
                Map<String, String> map = parseIn(CYUtil.readConfFile(context, confName));
                // File values are merged only when complete; a partial file leaves infoMap
                // as loadSavedInfo loaded it.
                if (infoIsOK(map)) {
                    infoMap.putAll(map);
                    //生成硬件标识
                    String[] serials = {getInfo(KEY_REG_SERIAL)};
                    String hardWare = Dev.genHardware(context, serials);
                    putInfo(KEY_APP_HARDWARE, hardWare);
                }
                // Makes sure a hardware id exists even when the file was incomplete and nothing
                // was merged, by generating one from whatever serial is loaded.
                String hardWare = getInfo(KEY_APP_HARDWARE);
                if (TextUtils.isEmpty(hardWare)) {
                    //硬件标识
                    String[] serials = {getInfo(KEY_REG_SERIAL)};
                    hardWare = Dev.genHardware(context, serials);
                    putInfo(KEY_APP_HARDWARE, hardWare);
                }
                Log.d(TAG, "readUserInfo infoMap=" + infoMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure resets tlen, expire and the state to STATE_NONE. infoMap keeps whatever
            // had been loaded before the failure.
            reset();
        }
    }

    //释放资源
    public void release() {
        // Clears the static instance, so the next Ins builds a new one with an empty map. The old
        // object has a null infoMap afterwards, so callers holding it should not reuse it.
        ins = null;
        infoMap = null;
        confName = null;
        //包信息
        needCheckPackageInfoForUpdate = null;
        //控制说明
        msgStr = null;
    }

    //重置用户信息
    public void reset() {
        // Leaves infoMap and the string settings untouched; only the token length, expiry and
        // login state go back to their start values.
        tlen = 0;
        expire = 0;
        state.set(STATE_NONE);
    }

    //设置自动注册模式
    public synchronized void setAutoRegMode(boolean autoRegMode) {
        this.autoRegMode = autoRegMode;
    }

    public void setExpire(long expire) {
        Log.d(TAG, "setExpire " + expire);
        this.expire = expire;
    }

    //设置手动登录模式
    public synchronized void setManuallyLogin(boolean manuallyLogin) {
        this.manuallyLogin = manuallyLogin;
    }

    //设置状态
    public synchronized void setState(int state) {
        // The AtomicInteger makes each single read and write visible across threads; getState and
        // the is-checks read it without locking.
        this.state.set(state);
    }

    //令牌过期
    public boolean tokenExpired() {
        return tokenExpired(infoMap);
    }

    /**
     * 令牌过期
     */
    public boolean tokenExpired(Map<String, String> map) {
        // The token is expired when its built-in time is not after the server time. A token time
        // of 1000000 ms against a server time of 2000000 ms gives -1000000, so it is expired. A
        // missing or malformed token gives 0, which counts as expired against any positive server
        // time.
        long token_expired_time = getTokenTime(map);
        long sertime = getSerSysTime(map);
        Timber.tag(TAG).d("tokenExpired " + token_expired_time + " " + sertime);
        return (token_expired_time - sertime) <= 0;
    }

    //将当前信息写入配置
    public void writeUserInfo(Context context) {
        // Takes no map argument; CYUtil.writeConfFile decides what is written, using only the
        // context passed in.
        CYUtil.writeConfFile(context);
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKEY() {
        return appKEY;
    }

    public String getConfName() {
        return confName;
    }

    public String getContentTAG() {
        return contentTAG;
    }

    public int getDevType() {
        return devType;
    }

    public String getErrTips() {
        return errTips;
    }

    public String getErrTipsHead() {
        return errTipsHead;
    }

    public long getExpire() {
        return expire;
    }

    public long getExpireTimeStamp() {
        return expireTimeStamp;
    }

    public String getInnerHost() {
        return innerHost;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public String getNeedCheckPackageInfoForUpdate() {
        return needCheckPackageInfoForUpdate;
    }

    public String getProviderStr() {
        return providerStr;
    }

    public int getState() {
        return state.get();
    }

    public int getTlen() {
        return tlen;
    }

    public String getTransferKey() {
        return transferKey;
    }

    public String getVodApiPath() {
        return vodApiPath;
    }

    public String getVodKey() {
        return vodKey;
    }

    public boolean isAutoRegMode() {
        return autoRegMode;
    }

    /**
     * True only while the state equals STATE_EXPIRE; setState is the only writer besides reset.
     */
    public boolean isExpireErr() {
        return state.get() == STATE_EXPIRE;
    }

    public boolean isInfoErr() {
        return state.get() == STATE_INFO_ERR;
    }

    /**
     * Login counts as done only when setState(STATE_OK) was called after the last reset.
     */
    public boolean isLoginOK() {
        return state.get() == STATE_OK;
    }

    public boolean isManuallyLogin() {
        return manuallyLogin;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public boolean isSupportAutoReg(Context context) {
        // Forwards to CYUtil and does not consult the autoRegMode flag.
        return CYUtil.isSupportAutoReg(context);
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppKEY(String appKEY) {
        this.appKEY = appKEY;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setContentTAG(String contentTAG) {
        this.contentTAG = contentTAG;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setErrTips(String errTips) {
        this.errTips = errTips;
    }

    public void setErrTipsHead(String head) {
        this.errTipsHead = head;
    }

    public void setExpireTimeStamp(long expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    public void setInnerHost(String innerHost) {
        this.innerHost = innerHost;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public void setNeedCheckPackageInfoForUpdate(String needCheckPackageInfoForUpdate) {
        this.needCheckPackageInfoForUpdate = needCheckPackageInfoForUpdate;
    }

    public void setProviderStr(String providerStr) {
        this.providerStr = providerStr;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public void setTlen(int tlen) {
        this.tlen = tlen;
    }

    public void setTransferKey(String transferKey) {
        this.transferKey = transferKey;
    }

    public void setVodApiPath(String vodApiPath) {
        this.vodApiPath = vodApiPath;
    }

    public void setVodKey(String vodKey) {
        this.vodKey = vodKey;
    }
}
