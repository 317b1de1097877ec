package com.netease.ntunisdk.ngplugin.core;

import android.text.TextUtils;

import java.util.Locale;

/** The language the plug-in's resources are shown in; the extension is a script or variant, e.g. "Hant". */
public class PluginLanguage {
    private final String language;
    private final String country;
    private final String extension;

    public PluginLanguage(String language, String country, String extension) {
        this.language = language;
        this.country = country;
        this.extension = extension;
    }

    public String getLanguage() {
        return language;
    }

    /** Null without a language. */
    public Locale getPluginLocale() {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        Locale.Builder builder = new Locale.Builder().setLanguage(language);
        if (!TextUtils.isEmpty(country)) {
            builder.setRegion(country);
        }
        if (!TextUtils.isEmpty(extension)) {
            builder.setScript(extension);
        }
        return builder.build();
    }
}
