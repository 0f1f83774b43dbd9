package com.garnonix.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;

import java.util.Map;
import java.util.regex.Pattern;

import standin.TranslationStandIn;

/**
 * The title translator: asks the translation service line by line and, with the database cache
 * on, writes each translation back to TranslationDBMgr.
 */
public class GarnoNix {
    private static final String TAG = "GarnoNix";
    private static GarnoNix ins;
    private boolean inited;
    private boolean useDbCache;
    private boolean logOn;

    public static synchronized GarnoNix Ins() {
        if (ins == null) {
            ins = new GarnoNix();
        }
        return ins;
    }

    public void init(Context context, boolean useDbCache, boolean logOn) {
        this.useDbCache = useDbCache;
        this.logOn = logOn;
        if (useDbCache) {
            TranslationDBMgr.Ins().init(context);
        }
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    /** the translation of each line of text (lines split by sep), keyed by the line */
    public Map<String, String> translation(String text, String srcLang, String dstLang, String sep) {
        ArrayMap<String, String> result = new ArrayMap<>();
        for (String line : text.split(Pattern.quote(sep))) {
            if (line.isEmpty() || result.containsKey(line)) continue;
            String translated = TranslationStandIn.translate(line, srcLang, dstLang);
            if (logOn) Log.d(TAG, line + " -> " + translated);
            if (TextUtils.isEmpty(translated)) continue;
            result.put(line, translated);
            if (useDbCache) {
                TranslationDBMgr.Ins().updateTranslationEntry(new TranslationEntry(null, line, srcLang, dstLang, translated));
            }
        }
        return result;
    }
}
