/*
 * Maps a language code to a Locale and tells whether a context's current language is Arabic.
 * languageMap normalizes a configured code, returning null for empty or "AUTO", and createLocal
 * turns the result into a Locale.
 */
package com.netease.ntsharesdk;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil
{
    public static Locale createLocal(String lang)
    {
        Locale locale;
        // Chinese script and region codes are matched case-insensitively to the fixed Chinese
        // locales. Any other code goes straight into the Locale constructor, which lowercases the
        // language, so "ES" becomes "es".
        if ("zh-Hans".equalsIgnoreCase(lang) || "ZH_CN".equalsIgnoreCase(lang)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh-Hant".equalsIgnoreCase(lang) || "ZH_HK".equalsIgnoreCase(lang) || "ZH_TW".equalsIgnoreCase(lang)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            locale = new Locale(lang);
        }
        return locale;
    }

    public static String languageMap(String language) {
        // An empty value or "AUTO" (any case) yields null, which callers treat as "keep the device
        // locale".
        if (!TextUtils.isEmpty(language) && !"AUTO".equalsIgnoreCase(language)) {
            // 印尼语
            if ("id".equalsIgnoreCase(language)) {
                // Java's Locale uses the legacy code "in" for Indonesian, not "id".
                language = "in";
            } else if ("ES_EUR".equalsIgnoreCase(language)) {
                // Regional variants fall back to the bare language. For example, "es_eur" becomes
                // "ES".
                language = "ES";
            } else if ("PT_EUR".equalsIgnoreCase(language)) {
                language = "PT";
            }

        } else {
            language = null;
        }
        return language;
    }


    public static boolean isAr(Context ctx) {
        Locale local;
        // API 24+ exposes a LocaleList, and only its first, preferred entry is checked. An empty
        // list counts as not Arabic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = ctx.getResources().getConfiguration().getLocales();
            if (locales.size() > 0) {
                local = locales.get(0);
                return "ar".equalsIgnoreCase(local.getLanguage());
            } else {
                return false;
            }
        } else {
            local = ctx.getResources().getConfiguration().locale;
            return "ar".equalsIgnoreCase(local.getLanguage());
        }
    }

}
