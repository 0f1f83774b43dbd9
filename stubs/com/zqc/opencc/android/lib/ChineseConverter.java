/*
 * Stand-in for android-opencc (not served): converts between Simplified and Traditional Chinese
 * through opencc4j.
 */
package com.zqc.opencc.android.lib;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.github.houbb.opencc4j.util.ZhTwConverterUtil;

public class ChineseConverter {

    public static String convert(String text, ConversionType type, Context context) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return type == ConversionType.S2TW ? ZhTwConverterUtil.toTraditional(text) : ZhConverterUtil.toSimple(text);
    }
}
