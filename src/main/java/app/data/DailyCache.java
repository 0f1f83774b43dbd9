package app.data;

import android.text.TextUtils;

import com.blankj.utilcode.util.g_2;
import com.rendara.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailyCache extends Utils {
    private static final String DATAS_STR = "datas";
    private static final String TIME_STR = "time";

    /**
     * True only when both entries exist and the stored time equals today as yyyy.MM.dd, so
     * saveCache must receive the time in that format.
     */
    public static boolean isCachedToday(String key) {
        g_2 mCache = g_2.a(key);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        Calendar calendar = Calendar.getInstance();
        return !TextUtils.isEmpty(mCache.c(TIME_STR)) && !TextUtils.isEmpty(mCache.c(DATAS_STR)) && mCache.c(TIME_STR).equals(format.format(calendar.getTime()));
    }

    public static void saveCache(String key, String time, String str) {
        g_2 mCache = g_2.a(key);
        mCache.f(TIME_STR, time);
        mCache.f(DATAS_STR, str);
    }
}
