package com.rendara.utils;

import android.content.Context;

import java.util.Locale;

/** The system language as the VOD request names it. */
public class LangUtils {

    /** language tag of the system, e.g. zh-CN */
    public static String getSysLangParams(Context context) {
        return locale(context).toLanguageTag();
    }

    /** language code to translate titles into, e.g. zh */
    public static String getDstLang(Context context) {
        return locale(context).getLanguage();
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
