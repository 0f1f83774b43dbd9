package com.garnonix.db.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/** Language helpers of the title translation. */
public class TransUtils {
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern LOWER_CASE = Pattern.compile("[a-z]");

    /** the language to translate into: the system's, e.g. "en", or def when it has none */
    public static String getDstLang(Context context, String def) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return TextUtils.isEmpty(locale.getLanguage()) ? def : locale.getLanguage();
    }

    public static boolean isContainChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    public static boolean isContainLowerCase(String text) {
        return text != null && LOWER_CASE.matcher(text).find();
    }
}
