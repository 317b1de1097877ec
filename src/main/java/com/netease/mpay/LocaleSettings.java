/*
 * Chooses which locale the SDK uses and applies it to Android resources. Type -1 means no
 * override: the tag is empty and applyLocale changes nothing. Type 0 follows the device default
 * locale, and any other type becomes a fixed ZH-CN setting.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleSettings {
    private int type;
    private String language;
    private String country;

    private LocaleSettings() {
        this(1, "ZH", "CN");
    }

    /**
     * Unknown types fall to the default branch and become type 1, so forType(5).getType() returns
     * 1.
     */
    public static LocaleSettings forType(int type) {
        switch (type) {
            case -1 : {
                return new LocaleSettings(-1, null, null);
            }
            case 0 : {
                return new LocaleSettings(0, null, null);
            }
            default: {
                return new LocaleSettings();
            }
        }
    }

    public static LocaleSettings createDefault(){
        return forType(-1);
    }

    /**
     * Built with joinLocale: type 1 gives ZH-CN, and type 0 on a device set to en with no country
     * gives en.
     */
    public String getLocaleTag() {
        if (0 == type) {
            return joinLocale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        } else if (-1 == type) {
            return "";
        } else {
            return joinLocale(language, country);
        }
    }

    private LocaleSettings(int type, String language, String country) {
        this.type = type;
        this.language = language;
        this.country = country;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Updates both the given context's resources and the application's, so resources loaded
     * through either see the new locale. A null context does nothing.
     */
    public void applyLocale(Context context) {
        if (null != context && -1 != type) {
            Locale targetLocale = null;
            if (0 == type) {
                targetLocale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
            } else {
                targetLocale = new Locale(language, country);
            }
            updateResources(context.getResources(), targetLocale);

            if(null!=context.getApplicationContext()) {
                updateResources(context.getApplicationContext().getResources(), targetLocale);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void updateResources(Resources res, Locale targetLocale) {
        Configuration config = res.getConfiguration();
        config.setLocale(targetLocale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }


    /**
     * Joins with a hyphen only when both parts are present; otherwise it returns whichever part
     * exists, or an empty string.
     */
    private String joinLocale(String language, String country) {
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            return language + "-" + country;
        } else if (!TextUtils.isEmpty(language)) {
            return language;
        } else if (!TextUtils.isEmpty(country)) {
            return country;
        } else {
            return "";
        }
    }
}
