/*
 * Reports the UI language as one of three enum values, based on the resources' current locale.
 * applyLanguage can push a locale tag saved in default shared preferences into the application's
 * resource configuration.
 */
package com.velleno.vantech.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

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
        // Any non-Chinese language maps to ENGLISH_K, including an empty language code. For
        // example, locale en_US returns ENGLISH_K.
        if (!"zh".equals(locale.getLanguage())) {
            return LanguageType.ENGLISH_K;
        }
        String country = locale.getCountry();
        // Chinese with country TW, HK or MO counts as traditional. Any other country, such as CN
        // or none at all, falls through to simplified.
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return LanguageType.TRADITIONAL_CHINESE;
        }
        return LanguageType.SIMPLIFIED_CHINESE;
    }

    /** 设置页语言列表选中的语言 (存为 "language") 设到应用的资源配置, initLanguageActivity 读它; 没选过时不动 */
    public static void applyLanguage(Context context) {
        String tag = PreferenceManager.getDefaultSharedPreferences(context).getString("language", null);
        if (tag == null) {
            return;
        }
        Resources res = context.getApplicationContext().getResources();
        // Copies the current configuration so that only the locale changes, and applies it to the
        // application context's resources.
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = Locale.forLanguageTag(tag);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
