package com.velleno.vantech.util;

import android.content.Context;

import java.util.Locale;

/**
 * 当前界面语言
 */
public class LanguageTypeUtils {

    public enum LanguageType {
        SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, ENGLISH_K
    }

    public static LanguageType initLanguageActivity(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (!"zh".equals(locale.getLanguage())) {
            return LanguageType.ENGLISH_K;
        }
        String country = locale.getCountry();
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return LanguageType.TRADITIONAL_CHINESE;
        }
        return LanguageType.SIMPLIFIED_CHINESE;
    }
}
