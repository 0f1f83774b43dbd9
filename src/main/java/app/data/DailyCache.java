/*
 * Stores one dated string per key in its own disk cache and tells whether that entry was saved
 * today. isCachedToday is true only when both stamp and payload are non-empty and the stamp equals
 * today's date formatted yyyy.MM.dd, so callers of saveCache must stamp in that format.
 */
package app.data;

import android.text.TextUtils;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.rendara.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailyCache extends Utils {
    private static final String DATAS_STR = "datas";
    private static final String TIME_STR = "time";

    public static boolean isCachedToday(String key) {
        CacheDiskUtils mCache = CacheDiskUtils.getInstance(key);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        Calendar calendar = Calendar.getInstance();
        return !TextUtils.isEmpty(mCache.getString(TIME_STR)) && !TextUtils.isEmpty(mCache.getString(DATAS_STR)) && mCache.getString(TIME_STR).equals(format.format(calendar.getTime()));
    }

    public static void saveCache(String key, String time, String str) {
        CacheDiskUtils mCache = CacheDiskUtils.getInstance(key);
        mCache.put(TIME_STR, time);
        mCache.put(DATAS_STR, str);
    }
}
