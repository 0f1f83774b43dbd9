/*
 * Interprets one spoken command, converted from traditional to simplified Chinese, and records the
 * result in its own fields: the kind of request, the playback control, the media type, the
 * category and title, the seek offset and the package and broadcast action to target.
 * parseTitleText is the entry point. It strips "want" and open/watch verbs, splits the text on
 * category words and passes each piece to parseItemMean. parseItemMean tries checkCtrl first, then
 * checkSysCtrl (installed app labels, then system regexes), then the media suffix and number
 * patterns, and finally checkAppType, which can call parseTitleText again on the text left after
 * an app-type word. All results build up in shared instance fields, so reset must run before each
 * new utterance. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.melmeria.datas;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import semantic.ChineseNumber;
import app.search.title.MeanCategory;
import app.search.title.MeanResult;
import semantic.MediaType;
import semantic.NumPinyinUtil;
import semantic.PlayCtrl;
import app.search.title.SpeechOptions;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeanParser implements Parcelable {
    private static final String TAG = MeanParser.class.getSimpleName();
    /**
     * Tried in this order, and only the first one found is used to split. "分类的" therefore wins
     * over its shorter forms: "动作分类的成龙" splits into "动作" and "成龙", not on the lone "的".
     */
    private static final Pattern[] CATEGORY_SPLIT_PATTERNS = {
            Pattern.compile("分类的"), Pattern.compile("分类"), Pattern.compile("类的"), Pattern.compile("的")
    };
    private static final Pattern DIGITS_PATTERN = Pattern.compile("^[0-9]+$");
    /**
     * Group 1 is the digits and group 2 is the unit. parseSeekMs reads group 2 before group 1, so
     * the unit sets the scale before the digits are multiplied.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("^(\\d+)((个*小时|分钟|毫秒|秒))");
    private static final Pattern CHINESE_NUMERAL_PATTERN = Pattern.compile("^[零一二三四五六七八九十百千万亿]+$");
    /**
     * Anchored at the start, so only a leading "我", "我想", "我要" or "我想要" is removed.
     */
    private static final Pattern WANT_PREFIX_PATTERN = Pattern.compile("^(我[想要]{0,2})");
    private static final Pattern TRIM_DE_PATTERN = Pattern.compile("(^的)|(的$)");
    /**
     * The lookbehind makes group() the text after the first of these verbs found anywhere in the
     * string. If the verb ends the text, the match is empty.
     */
    private static final Pattern OPEN_PREFIX_PATTERN = Pattern.compile("(?<=(有没有|切换到|播放|回到|打开|看一下|跳转到|搜索|启动|显示|演示|展示|[Oo]pen|[Ss]how|[Pp]lay|[Ss]earch|[Ss]witch))(.*)");
    private static final Pattern WATCH_PREFIX_PATTERN = Pattern.compile("(?<=^(看))(.*)");
    /**
     * Applied in sequence to a shrinking copy of the text. Index 0 strips a trailing media word, 1
     * strips leading "第", 2 reads a bare number, 3 splits a number prefix from what follows, and 4
     * trims a "的" at either end. The switch in parseItemMean depends on these positions.
     */
    private static final Pattern[] MEDIA_SUFFIX_PATTERNS = {
            Pattern.compile("(.*)(?=[的|地]*(电影|电视剧|影片|节目|频道|台)$)"),
            Pattern.compile("^(第*)(.*)([集个页台部]{0,5})$"),
            Pattern.compile("^([0-9零一二三四五六七八九十百千万亿]{1,25})$"),
            Pattern.compile("^([0-9零一二三四五六七八九十百千万亿]{1,25})(.+)"),
            TRIM_DE_PATTERN
    };
    /**
     * Each index maps to one SpeechOptions target in checkAppType. Index 0's negative lookahead
     * keeps "电视剧…" and "直播回放…" from being read as live TV. Those fall to index 1 or 4 instead.
     */
    private static final Pattern[] APP_TYPE_PATTERNS = {
            Pattern.compile("(?<=^(电视|直播|节目)的?)(?!剧|回放)(.*)"),
            Pattern.compile("(?<=^(电影|电视剧|剧|影片|视频|点播)的?)(.*)"),
            Pattern.compile("(?<=^(成人)(电视|直播|节目)的?)(.*)"),
            Pattern.compile("(?<=^(成人)(电影|电视剧|剧|影片|视频|点播)的?)(.*)"),
            Pattern.compile("(?<=^(回看|直播回放|回放)的?)(.*)"),
            Pattern.compile("(?<=^((下载)?应用市场)的?)(.*)"),
    };
    /**
     * The first pattern that matches wins, and checkCtrl's switch depends on this order. Exact
     * "^播放$" and "^退出$" come first, and "(退出|取消)全屏" must precede "(恢复|进入)*全屏", which would also
     * find "全屏" inside "退出全屏".
     */
    private static final Pattern[] CTRL_PATTERNS = {
            Pattern.compile("^(播放)$"),
            Pattern.compile("^(退出)$"),
            Pattern.compile("(退出|取消)全屏"),
            Pattern.compile("(恢复|进入)*全屏"),
            Pattern.compile("(暂停|扇平)(播放)?"),
            Pattern.compile("(停止|结束)(播放)?"),
            Pattern.compile("(开始|恢复)(播放)?"),
            Pattern.compile("(快退|会退所|会退)(\\d+(个*小时))*(\\d+(分钟*))*(\\d+(秒))*"),
            Pattern.compile("(快进|会进|外径|爱静|会计)(\\d+(个*小时))*(\\d+(分钟*))*(\\d+(秒))*"),
            Pattern.compile("(上一)(页|部|个|台|频道|节目|影片|集)"),
            Pattern.compile("(下一)(页|部|个|台|频道|节目|影片|集)"),
            Pattern.compile("^(收藏|历史)的*(.*)(节目|影片|列表|记录)*")
    };
    /**
     * Index-paired with SYS_CTRL_ACTIONS. Both arrays hold 16 entries, and adding a regex needs an
     * action at the same index. The regexes are unanchored, so a match anywhere in the text
     * counts.
     */
    private static final String[] SYS_CTRL_REGEXS = {
            "(打开|开启|启动|进入|[Oo]pen)*(设置|系统|[Ss]etting)",
            "(开启|启动|进入|执行)*((关(闭)*(盒子|机器|设备))|(关机))",
            "(开启|启动|进入|执行)*重(启|新启动)(盒子|机器|设备)*",
            "(开启|启动|进入|执行)*投屏",
            "(开启|启动|进入|执行)*清理",
            "(开启|启动|进入|执行)语言",
            "(开启|启动|进入|执行)网[络路]",
            "(开启|启动|进入|执行)时间",
            "(开启|启动|进入|执行)显示",
            "[Ss]hut* *[Dd]own *([Bb]ox)*",
            "[Rr]eboot*([Bb]ox)*",
            "([Oo]pen)*.*[Ll]anguage",
            "([Oo]pen)*.*[Nn]etwork",
            "([Oo]pen)*.*[Tt]ime",
            "([Oo]pen)*.*[Dd]isplay",
            "([Oo]pen)*.*[Cc]lean"
    };
    private static final String[] SYS_CTRL_ACTIONS = {
            "ex.action.settings",
            "ex.action.shutdown", "ex.action.reboot", "ex.action.tp", "ex.action.clean",
            "ex.action.language", "ex.action.network", "ex.action.time", "ex.action.display",
            "ex.action.shutdown", "ex.action.reboot",
            "ex.action.language", "ex.action.network", "ex.action.time", "ex.action.display",
            "ex.action.clean"
    };

    /**
     * Cached lengths used as loop bounds in the check and parse methods.
     */
    private static final int MEDIA_PATTERN_COUNT = MEDIA_SUFFIX_PATTERNS.length;
    private static final int APP_TYPE_PATTERN_COUNT = APP_TYPE_PATTERNS.length;
    private static final int CTRL_PATTERN_COUNT = CTRL_PATTERNS.length;
    private static final int CATEGORY_SPLIT_COUNT = CATEGORY_SPLIT_PATTERNS.length;

    /**
     * Every field below is shared by the recursive parse calls. Later steps may overwrite earlier
     * results, so the final value comes from whichever step wrote last.
     */
    private SpeechOptions mainAppType;
    private MeanResult meanType;
    private MeanCategory categoryType;
    private MediaType mediaType;
    private PlayCtrl playCtrlType;
    private String category;
    private String title;
    private String timestamp;
    private String jumpAppName;
    private String jumpAppPck;
    private String appAction;
    private String thirdAppPck;
    private String queryDBCon;
    private String titleTextTypeName;
    private String srcText;
    private String srcType;
    private String srcKey;
    /**
     * -1 after reset means unset, 0 is set for category-only requests, and a positive value comes
     * from a spoken number.
     */
    private long itemIndex;
    /**
     * -1 after reset. parseSeekMs treats a negative value as 0 before adding.
     */
    private long seekMs;
    private int itemNum;
    private int pageNum;
    private int dbLimit;
    private int pageIndex;

    /**
     * Delegates to reset so that strings start as "" and numeric fields start at their -1 or 0
     * defaults.
     */
    public MeanParser(SpeechOptions mainAppType) {
        reset(mainAppType);
    }

    /**
     * Returns true on the first APP_TYPE_PATTERNS match, even an empty one. It sets jumpAppName
     * from the pattern index and recursively parses the text after the prefix. If isCategory is
     * set, the parsed title becomes the category. Example: "直播" matches index 0 with an empty
     * remainder, so jumpAppName is LIVE and, if no category is set, meanType is MEAN_JUMP_OTH_APP.
     */
    private boolean checkAppType(Context context, String regexData, boolean isCategory) {
        if (TextUtils.isEmpty(regexData)) return false;
        String group;
        for (int i = 0; i < APP_TYPE_PATTERN_COUNT; i++) {
            Pattern pattern = APP_TYPE_PATTERNS[i];
            Matcher matcher = pattern.matcher(regexData);
            if (matcher.find()) {
                // Because of the lookbehind, group() excludes the app-type word. "电视湖南卫视" gives
                // "湖南卫视".
                title = TextUtils.isEmpty(group = matcher.group()) ? "" : group;
                for (int j = 0, n = matcher.groupCount(); j < n; j++) {
                    group = matcher.group(j);
                    Log.d(TAG, String.format("test regex checkAppType pattern%d group[%d]=%s", i, j, group));
                }
                switch (i) {
                    case 0:
                        jumpAppName = SpeechOptions.LIVE.name();
                        break;
                    case 1:
                        jumpAppName = SpeechOptions.VOD.name();
                        break;
                    case 2:
                        jumpAppName = SpeechOptions.CR_LIVE.name();
                        break;
                    case 3:
                        jumpAppName = SpeechOptions.CR_VOD.name();
                        break;
                    case 4:
                        jumpAppName = SpeechOptions.PLAYBACK.name();
                        break;
                    case 5:
                        jumpAppName = SpeechOptions.MARKET.name();
                        break;
                }
                // Recursion goes back through parseTitleText, which rewrites title, meanType and
                // other fields from the remainder.
                if (!TextUtils.isEmpty(title)) {
                    parseTitleText(context, title);
                    if (isCategory) {
                        category = title;
                        title = "";
                    }
                }
                // jumpAppName is always set by the switch above, since all six indices are
                // covered. The meanType picked by the recursive parse is therefore always replaced
                // here with OPEN or JUMP_OTH_APP.
                if (!TextUtils.isEmpty(jumpAppName)) {
                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(category)) {
                        meanType = MeanResult.MEAN_JUMP_OTH_APP;
                    } else
                        meanType = MeanResult.MEAN_OPEN;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sets meanType to MEAN_PLAY_CTRL and picks playCtrlType from the first CTRL_PATTERNS index
     * that matches. Seek commands add their spoken duration to seekMs. Index 11 (favourites or
     * history) instead sets categoryType and may change meanType to OPEN or SHOW. isCategory only
     * controls whether mediaType is set there.
     */
    private boolean checkCtrl(String regexData, boolean isCategory) {
        Log.d(TAG, "checkCtrl regexData=" + regexData);
        if (TextUtils.isEmpty(regexData)) return false;
        String group;
        for (int i = 0; i < CTRL_PATTERN_COUNT; i++) {
            Pattern pattern = CTRL_PATTERNS[i];
            Matcher matcher = pattern.matcher(regexData);
            if (matcher.find()) {
                meanType = MeanResult.MEAN_PLAY_CTRL;
                switch (i) {
                    case 0:
                        playCtrlType = PlayCtrl.PLAY;
                        break;
                    case 1:
                        playCtrlType = PlayCtrl.EXIT;
                        break;
                    case 2:
                        playCtrlType = PlayCtrl.SCALE_SMALL;
                        break;
                    case 3:
                        playCtrlType = PlayCtrl.SCALE_BIG;
                        break;
                    case 4:
                        playCtrlType = PlayCtrl.PAUSE;
                        break;
                    case 5:
                        playCtrlType = PlayCtrl.STOP;
                        break;
                    case 6:
                        playCtrlType = PlayCtrl.PLAY;
                        break;
                    case 7:
                        playCtrlType = PlayCtrl.REWIND;
                        parseSeekMs(matcher);
                        break;
                    case 8:
                        playCtrlType = PlayCtrl.FORWARD;
                        parseSeekMs(matcher);
                        break;
                    case 9:
                        playCtrlType = PlayCtrl.DOWN;
                        break;
                    case 10:
                        playCtrlType = PlayCtrl.UP;
                        break;
                    // Groups 0 to 2 are scanned. For "收藏列表", groups 0 and 1 contain "收藏", which
                    // gives CATEGORY_FAV. Group 2, the greedy "(.*)", holds "列表", which makes
                    // meanType MEAN_SHOW.
                    case 11:
                        meanType = MeanResult.MEAN_OPEN;
                        for (int j = 0, n = matcher.groupCount(); j < n; j++) {
                            group = matcher.group(j);
                            Log.d(TAG, String.format("test regex favhistoryPattern group[%d]=%s", j, group));
                            if (TextUtils.isEmpty(group)) continue;
                            if (group.contains("收藏")) {
                                categoryType = MeanCategory.CATEGORY_FAV;
                                if (!isCategory)
                                    mediaType = MediaType.MEDIA_MOVIE_CHAL;
                            } else if (group.contains("历史")) {
                                categoryType = MeanCategory.CATEGORY_HISTORY;
                                if (!isCategory)
                                    mediaType = MediaType.MEDIA_MOVIE_CHAL;
                            } else if (group.contains("列表") || group.contains("记录"))
                                meanType = MeanResult.MEAN_SHOW;
                        }
                        break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Scans launcher activities for a label equal to the trimmed text, ignoring case, after
     * converting each label to simplified Chinese. It returns true only when that label matches
     * and a receiver exists for "ex.action.boot.third_app". The first receiver's package becomes
     * jumpAppPck.
     */
    private boolean checkDevApp(Context context, String regexData) {
        if (!TextUtils.isEmpty(regexData)) {
            regexData = regexData.trim();
            PackageManager pm = context.getPackageManager();
            Intent iMain = new Intent(Intent.ACTION_MAIN);
            iMain.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appList = pm.queryIntentActivities(iMain, 0);
            for (int i = 0, n = appList == null ? 0 : appList.size(); i < n; i++) {
                ResolveInfo resolveInfo = appList.get(i);
                String label = resolveInfo.loadLabel(pm).toString();
                // Conversion keeps the label comparable with the utterance, which parseTitleText
                // has already converted the same way.
                label = ChineseConverter.convert(label, ConversionType.T2S, context);
                Log.d(TAG, "checkDevApp label=" + label);
                if (label.equalsIgnoreCase(regexData)) {
                    // These two are written before the receiver check. A label match with no
                    // receiver leaves them set, and the scan goes on to later apps.
                    thirdAppPck = resolveInfo.activityInfo.packageName;
                    jumpAppName = regexData;
                    Intent intent = new Intent("ex.action.boot.third_app");
                    List<ResolveInfo> bcList = pm.queryBroadcastReceivers(intent, 0);
                    if (bcList != null && !bcList.isEmpty()) {
                        jumpAppPck = bcList.get(0).activityInfo.packageName;
                        appAction = "ex.action.boot.third_app";
                        return true;
                    }
                }
            }
        }
        Log.d(TAG, "checkDevApp jumpAppPck=" + thirdAppPck + " jumpAppName=" + jumpAppName +
                " regexData=" + regexData);
        return false;
    }

    /**
     * Installed app names are checked before the system regexes, so a spoken app label takes
     * priority. Example: "打开设置" reaches here as "设置" and matches regex 0, which targets
     * "ex.action.settings" if some receiver handles it.
     */
    private boolean checkSysCtrl(Context context, String regexData) {
        Log.d(TAG, "checkSysCtrl regexData=" + regexData);
        if (TextUtils.isEmpty(regexData)) return false;
        if (checkDevApp(context, regexData)) return true;
        for (int i = 0, n = SYS_CTRL_REGEXS.length; i < n; i++) {
            // Compiled on every call, since the regexes are kept as strings.
            Pattern pattern = Pattern.compile(SYS_CTRL_REGEXS[i]);
            Matcher matcher = pattern.matcher(regexData);
            if (matcher.find()) {
                Intent intent = new Intent(SYS_CTRL_ACTIONS[i]);
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> bcList = pm.queryBroadcastReceivers(intent, 0);
                if (bcList != null && !bcList.isEmpty()) {
                    jumpAppPck = bcList.get(0).activityInfo.packageName;
                    appAction = SYS_CTRL_ACTIONS[i];
                    return true;
                }
                // The first matching regex decides the outcome. If its action has no receiver,
                // later regexes are not tried and false is returned.
                break;
            }
        }
        return false;
    }

    /**
     * Adds the duration spoken after 快进/快退 to seekMs, summing the hour, minute and second parts.
     * Each capture group is tried against DURATION_PATTERN, and its groups are read from last to
     * first so the unit sets scaleMs before the digits are multiplied. Example: "快进1分钟30秒" adds 1
     * × 60000 + 30 × 1000 = 90000 ms. The result is added to the current seekMs rather than
     * replacing it; an unset seekMs (-1) counts as 0.
     */
    private void parseSeekMs(Matcher matcher) {
        if (seekMs < 0) seekMs = 0;
        String group;
        Matcher durationMatcher;
        String item;
        long scaleMs = 1L;
        for (int j = 0, n = matcher.groupCount(); j < n; j++) {
            group = matcher.group(j);
            if (TextUtils.isEmpty(group)) continue;
            durationMatcher = DURATION_PATTERN.matcher(group);
            if (durationMatcher.find()) {
                for (int k = durationMatcher.groupCount() - 1; k >= 0; k--) {
                    item = durationMatcher.group(k);
                    if (TextUtils.isEmpty(item)) continue;
                    if (DIGITS_PATTERN.matcher(item).find()) {
                        seekMs += Long.parseLong(item) * scaleMs;
                        continue;
                    }
                    if (item.equals("毫秒")) {
                        scaleMs = 1L;
                    } else if (item.equals("秒")) {
                        scaleMs = 1000L;
                    } else if (item.equals("分钟")) {
                        scaleMs = 60000L;
                    } else if (item.endsWith("小时")) {
                        scaleMs = 3600000L;
                    }
                }
            }
        }
    }

    /**
     * Always returns this, after filling fields from one piece of text. A control or system match
     * returns at once. Otherwise the text is reduced through MEDIA_SUFFIX_PATTERNS to a number, an
     * app-type remainder or a title/category. Worked path for "第12集": index 1 gives "12集", index 3
     * takes "12" and jumps back, then index 2 sets itemIndex to 12 and meanType to
     * MEAN_NUM_SWITCH.
     */
    private MeanParser parseItemMean(Context context, String regexData, boolean isCategory) {
        Log.d(TAG, "parseItemMeanBK regexData=" + regexData + " isCategory=" + isCategory);
        if (checkCtrl(regexData, isCategory))
            return this;
        if (checkSysCtrl(context, regexData)) {
            meanType = MeanResult.MEAN_SYS_CTRL;
            return this;
        }
        // isDiNum and isTaiPinDao allow index 3's number split. hasTai and hasChannel restore a
        // stripped "台" or "频道" to the final title.
        boolean isDiNum = false, isTaiPinDao = false, hasTai = false, hasChannel = false;
        String dataBK = regexData, group;
        // The loop stops early once dataBK is empty, for example after a number has been read.
        for (int i = 0; i < MEDIA_PATTERN_COUNT && !TextUtils.isEmpty(dataBK); i++) {
            Pattern pattern = MEDIA_SUFFIX_PATTERNS[i];
            Matcher matcher = pattern.matcher(dataBK);
            if (!matcher.find()) continue;
            switch (i) {
                // For "湖南台", group() is "湖南" and lookahead group 2 is "台", so dataBK becomes "湖南"
                // and hasTai is set.
                case 0:
                    Log.d(TAG, String.format("test regex pattern2 dataBK=%s", dataBK));
                    mediaType = dataBK.contains("电视剧") ? MediaType.MEDIA_SERIES : MediaType.MEDIA_MOVIE_CHAL;
                    dataBK = matcher.group();
                    // A bare media word such as "电影" leaves an empty prefix. The full text is kept
                    // so that checkAppType can still route it to the VOD app.
                    dataBK = TextUtils.isEmpty(dataBK) ? regexData : dataBK;
                    Log.d(TAG, String.format("test regex pattern2 group[0]=%s", dataBK));
                    for (int j = 1, n = matcher.groupCount(); j <= n; j++) {
                        group = matcher.group(j);
                        Log.d(TAG, String.format("test regex pattern2 group[%d]=%s", j, group));
                        if (TextUtils.isEmpty(group)) continue;
                        if (group.contains("台"))
                            hasTai = true;
                        else if (group.contains("频道"))
                            hasChannel = true;
                    }
                    isTaiPinDao = true;
                    break;
                case 1:
                    // Because "(.*)" is greedy, the third group always ends empty. The last
                    // non-empty group is then the text after any leading "第", so "第12集" becomes
                    // "12集".
                    isDiNum = dataBK.startsWith("第");
                    for (int k = matcher.groupCount() - 1; k >= 0; k--) {
                        group = matcher.group(k);
                        Log.d(TAG, String.format("test regex pattern3 group[%d]=%s", k, group));
                        if (TextUtils.isEmpty(group)) continue;
                        dataBK = group;
                        break;
                    }
                    break;
                case 2:
                    Log.d(TAG, String.format("test regex pattern4 dataBK=%s", dataBK));
                    // This step runs only when index 2 matched, so dataBK holds only ASCII digits
                    // and the listed Chinese numerals.
                    if (!DIGITS_PATTERN.matcher(dataBK).find()) {
                        //混合数字汉字
                        StringBuilder sbTemp = new StringBuilder();
                        StringBuilder sbBK = new StringBuilder();
                        for (int j = 0, n = dataBK.length(); j < n; j++) {
                            String ch = dataBK.substring(j, j + 1);
                            if (DIGITS_PATTERN.matcher(ch).find()) {
                                sbTemp.append(ch);
                            } else {
                                if (sbTemp.length() > 0) {
                                    group = NumPinyinUtil.digitsToChinese(sbTemp.toString());
                                    sbBK.append(group);
                                    sbTemp.setLength(0);
                                }
                                sbBK.append(ch);
                            }
                        }
                        if (sbTemp.length() > 0) {
                            group = NumPinyinUtil.digitsToChinese(sbTemp.toString());
                            sbBK.append(group);
                            sbTemp.setLength(0);
                        }
                        dataBK = sbBK.toString();
                    }
                    Log.d(TAG, String.format("test regex pattern4 mid dataBK=%s", dataBK));
                    //中文转数字
                    long number;
                    // If neither form matches after conversion, number stays at the Long.MIN_VALUE
                    // sentinel and dataBK is kept as text. Long.parseLong throws
                    // NumberFormatException for digit runs beyond the long range, and the pattern
                    // admits up to 25 characters.
                    if (CHINESE_NUMERAL_PATTERN.matcher(dataBK).find()) {
                        ChineseNumber chineseNumber = new ChineseNumber();
                        chineseNumber.parse(dataBK);
                        number = Long.parseLong(chineseNumber.getArabic());
                    } else if (DIGITS_PATTERN.matcher(dataBK).find()) {
                        number = Long.parseLong(dataBK);
                    } else {
                        number = Long.MIN_VALUE;
                    }
                    // Clearing dataBK ends the loop and leaves an empty title, so the request
                    // becomes a switch to itemIndex.
                    if (number != Long.MIN_VALUE) {
                        itemIndex = number;
                        meanType = MeanResult.MEAN_NUM_SWITCH;
                        dataBK = "";
                    }
                    Log.d(TAG, String.format("test regex pattern4 end dataBK=%s", dataBK));
                    break;
                case 3:
                    Log.d(TAG, String.format("test regex isDiNum=%b isTaiPinDao=%b", isDiNum, isTaiPinDao));
                    // Index 3 applies only after a leading "第" or a stripped media suffix.
                    // Otherwise a title that starts with a number is kept whole.
                    if (isDiNum || isTaiPinDao) {
                        // Reading from groupCount()-1 picks group 1, the number prefix, rather
                        // than the trailing text.
                        for (int k = matcher.groupCount() - 1; k >= 0; k--) {
                            group = matcher.group(k);
                            Log.d(TAG, String.format("test regex pattern5 group[%d]=%s", k, group));
                            if (TextUtils.isEmpty(group)) continue;
                            dataBK = group;
                            break;
                        }
                        // continue with the number pattern on the stripped text
                        i = 1;
                    }
                    break;
                case 4:
                    // Runs last. Index 0 leaves a trailing "的" inside its greedy prefix, and that
                    // "的" is removed here.
                    dataBK = dataBK.replaceAll(pattern.pattern(), "");
                    break;
            }
        }

        // If no app type matched, defaults fill only unset fields, so values from earlier steps or
        // earlier split pieces stay.
        if (checkAppType(context, dataBK, isCategory))
            Log.d(TAG, "parseItemMeanBK regexData is apptype");
        else {
            if (meanType == null)
                meanType = MeanResult.MEAN_OPEN;
            if (mediaType == null)
                mediaType = MediaType.MEDIA_MOVIE_CHAL;
            if (isCategory)
                category = dataBK;
            else {
                // Restores the suffix stripped by index 0. "湖南台" ends with title "湖南台" and
                // meanType MEAN_OPEN.
                if (!TextUtils.isEmpty(dataBK)) {
                    if (hasTai) dataBK += "台";
                    else if (hasChannel) dataBK += "频道";
                }
                title = dataBK;
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // Also prints the static regex and action tables. srcType and srcKey are not included.
        return "MeanParser{" +
                "mainAppType=" + mainAppType +
                ", meanType=" + meanType +
                ", categoryType=" + categoryType +
                ", mediaType=" + mediaType +
                ", playCtrlType=" + playCtrlType +
                ", category='" + category + '\'' +
                ", title='" + title + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", jumpAppName='" + jumpAppName + '\'' +
                ", jumpAppPck='" + jumpAppPck + '\'' +
                ", appAction='" + appAction + '\'' +
                ", thirdAppPck='" + thirdAppPck + '\'' +
                ", queryDBCon='" + queryDBCon + '\'' +
                ", titleTextTypeName='" + titleTextTypeName + '\'' +
                ", srcText='" + srcText + '\'' +
                ", itemIndex=" + itemIndex +
                ", seekMs=" + seekMs +
                ", itemNum=" + itemNum +
                ", pageNum=" + pageNum +
                ", dbLimit=" + dbLimit +
                ", pageIndex=" + pageIndex +
                ", sysCtrlRegexs=" + Arrays.toString(SYS_CTRL_REGEXS) +
                ", sysCtrlActions=" + Arrays.toString(SYS_CTRL_ACTIONS) +
                '}';
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<MeanParser> CREATOR = new Creator<MeanParser>() {
        @Override
        public MeanParser createFromParcel(Parcel in) {
            return new MeanParser(in);
        }

        @Override
        public MeanParser[] newArray(int size) {
            return new MeanParser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written as ordinals, with -1 for null. Both ends of the parcel must share the
        // same enum declaration order, or values map to the wrong constants.
        dest.writeInt(mainAppType == null ? -1 : mainAppType.ordinal());
        dest.writeInt(meanType == null ? -1 : meanType.ordinal());
        dest.writeInt(categoryType == null ? -1 : categoryType.ordinal());
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeInt(playCtrlType == null ? -1 : playCtrlType.ordinal());

        // Strings and numbers follow in a fixed order that the Parcel constructor reads back one
        // for one.
        dest.writeString(category);
        dest.writeString(title);
        dest.writeString(timestamp);
        dest.writeString(jumpAppName);
        dest.writeString(jumpAppPck);
        dest.writeString(appAction);
        dest.writeString(thirdAppPck);
        dest.writeString(queryDBCon);
        dest.writeString(titleTextTypeName);
        dest.writeString(srcText);
        dest.writeString(srcType);
        dest.writeString(srcKey);
        dest.writeLong(itemIndex);
        dest.writeLong(seekMs);
        dest.writeInt(itemNum);
        dest.writeInt(pageNum);
        dest.writeInt(dbLimit);
        dest.writeInt(pageIndex);
    }

    /**
     * Entry point for a spoken command. It does not call reset, so any fields left unset here keep
     * their earlier values. After parsing the pieces it adjusts the results. SHOW with a title but
     * no category becomes OPEN. A category without a type gets CATEGORY_OTH. A category type with
     * no title or category becomes a switch to index 0. Example: "收藏" alone ends with
     * CATEGORY_FAV, itemIndex 0 and MEAN_NUM_SWITCH.
     */
    public void parseTitleText(Context context, String rawText) {
        rawText = ChineseConverter.convert(rawText, ConversionType.T2S, context);
        if (WANT_PREFIX_PATTERN.matcher(rawText).find())
            rawText = rawText.replaceAll(WANT_PREFIX_PATTERN.pattern(), "");
        // A verb found anywhere sets MEAN_OPEN, even when nothing follows it. For "播放", the text
        // stays "播放", and checkCtrl later changes meanType to MEAN_PLAY_CTRL with PLAY.
        Matcher matcher = OPEN_PREFIX_PATTERN.matcher(rawText);
        if (matcher.find()) {
            String group = matcher.group();
            rawText = TextUtils.isEmpty(group) ? rawText : group;
            meanType = MeanResult.MEAN_OPEN;
        }
        // A bare leading "看" is stripped after the longer verbs, so "看新闻" yields "新闻".
        matcher = WATCH_PREFIX_PATTERN.matcher(rawText);
        if (matcher.find())
            rawText = matcher.group();

        String[] split = null;
        Pattern pattern;
        for (int i = 0; i < CATEGORY_SPLIT_COUNT; i++) {
            pattern = CATEGORY_SPLIT_PATTERNS[i];
            Matcher splitMatcher = pattern.matcher(rawText);
            if (splitMatcher.find()) {
                split = pattern.split(rawText);
                break;
            }
        }
        // Without a split word the whole text is parsed as a title. With one, the first piece is
        // parsed as the category and each later piece as a title, with later pieces overwriting
        // the title. "动作分类的成龙" gives category "动作" and title "成龙".
        int len = split == null ? 0 : split.length;
        if (len == 0)
            parseItemMean(context, rawText, false);
        else for (int i = 0; i < len; i++) {
            parseItemMean(context, split[i], i == 0);
        }

        // Guards against null meanType, since no piece may have set it.
        if (meanType != null && meanType.equals(MeanResult.MEAN_SHOW)
                && !TextUtils.isEmpty(title)
                && TextUtils.isEmpty(category)) {
            meanType = MeanResult.MEAN_OPEN;
        }
        if (!TextUtils.isEmpty(category) && categoryType == null) {
            categoryType = MeanCategory.CATEGORY_OTH;
        }

        // This catches favourites or history requests with no named item, as set by checkCtrl
        // index 11. A SHOW result is left unchanged, so "收藏列表" stays MEAN_SHOW.
        if (categoryType != null && TextUtils.isEmpty(title) && TextUtils.isEmpty(category)) {
            itemIndex = 0;
            if (meanType == null || meanType.equals(MeanResult.MEAN_OPEN)) {
                meanType = MeanResult.MEAN_NUM_SWITCH;
            }
        }
    }

    /**
     * Returns this so the call can be chained. It clears only the fields listed. appAction,
     * thirdAppPck, queryDBCon, srcType and srcKey keep their values.
     */
    public MeanParser reset(SpeechOptions mainAppType) {
        this.mainAppType = mainAppType;
        // Strings become "" rather than null, so the TextUtils.isEmpty checks during parsing start
        // from an empty state.
        srcText = timestamp = jumpAppPck = jumpAppName = title = category = "";
        titleTextTypeName = "";
        meanType = null;
        mediaType = null;
        playCtrlType = null;
        categoryType = null;
        pageIndex = -1;
        itemNum = pageNum = dbLimit = 0;
        // -1 marks "not set". parseSeekMs treats it as 0 before adding a duration.
        itemIndex = seekMs = -1;
        return this;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected MeanParser(Parcel in) {
        int i = in.readInt();
        // A -1 ordinal leaves the enum field null, which matches a null written by writeToParcel.
        if (i >= 0) this.mainAppType = SpeechOptions.values()[i];
        i = in.readInt();
        if (i >= 0) this.meanType = MeanResult.values()[i];
        i = in.readInt();
        if (i >= 0) this.categoryType = MeanCategory.values()[i];
        i = in.readInt();
        if (i >= 0) this.mediaType = MediaType.values()[i];
        i = in.readInt();
        if (i >= 0) this.playCtrlType = PlayCtrl.values()[i];

        // readString may return null for strings written as null.
        this.category = in.readString();
        this.title = in.readString();
        this.timestamp = in.readString();
        this.jumpAppName = in.readString();
        this.jumpAppPck = in.readString();
        this.appAction = in.readString();
        this.thirdAppPck = in.readString();
        this.queryDBCon = in.readString();
        this.titleTextTypeName = in.readString();
        this.srcText = in.readString();
        this.srcType = in.readString();
        this.srcKey = in.readString();
        this.itemIndex = in.readLong();
        this.seekMs = in.readLong();
        this.itemNum = in.readInt();
        this.pageNum = in.readInt();
        this.dbLimit = in.readInt();
        this.pageIndex = in.readInt();
    }

    public void setDbLimit(int dbLimit) {
        this.dbLimit = dbLimit;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public void setJumpAppName(String jumpAppName) {
        this.jumpAppName = jumpAppName;
    }

    public void setJumpAppPck(String jumpAppPck) {
        this.jumpAppPck = jumpAppPck;
    }

    public void setMeanType(MeanResult meanType) {
        this.meanType = meanType;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setQueryDBCon(String queryDBCon) {
        this.queryDBCon = queryDBCon;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public void setSrcType(String srcType) {
        this.srcType = srcType;
    }

    public String getSrcKey() {
        return srcKey;
    }

    public void setSrcKey(String srcKey) {
        this.srcKey = srcKey;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleTextTypeName(String titleTextTypeName) {
        this.titleTextTypeName = titleTextTypeName;
    }

    public String getAppAction() {
        return appAction;
    }

    public String getCategory() {
        return category;
    }

    public MeanCategory getCategoryType() {
        return categoryType;
    }

    public int getDbLimit() {
        return dbLimit;
    }

    /**
     * Returns -1 when unset, 0 for a favourites or history request with no title, or the spoken
     * index.
     */
    public long getItemIndex() {
        return itemIndex;
    }

    public int getItemNum() {
        return itemNum;
    }

    /**
     * Holds a SpeechOptions name from checkAppType, or the matched app label from checkDevApp, or
     * "" after reset.
     */
    public String getJumpAppName() {
        return jumpAppName;
    }

    /**
     * Package of the first broadcast receiver found for appAction, either in checkDevApp or in
     * checkSysCtrl.
     */
    public String getJumpAppPck() {
        return jumpAppPck;
    }

    public SpeechOptions getMainAppType() {
        return mainAppType;
    }

    /**
     * May be null when nothing in the text set a mean type.
     */
    public MeanResult getMeanType() {
        return meanType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageNum() {
        return pageNum;
    }

    public PlayCtrl getPlayCtrlType() {
        return playCtrlType;
    }

    public String getQueryDBCon() {
        return queryDBCon;
    }

    /**
     * Package of the launcher activity whose label matched in checkDevApp. reset does not clear
     * it.
     */
    public String getThirdAppPck() {
        return thirdAppPck;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleTextTypeName() {
        return titleTextTypeName;
    }
}
