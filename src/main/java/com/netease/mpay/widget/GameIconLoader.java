package com.netease.mpay.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * The game's own facts from its package: its icon, and the third-party SDK keys its manifest declares as
 * meta-data.
 */
public class GameIconLoader {
    /** Manifest meta-data names. */
    public enum ConfigKey {
        FACEBOOK_APP_ID("com.facebook.sdk.ApplicationId"),
        GOOGLE_SERVICE_CLIENT_ID("com.google.android.gms.client_id"),
        GOOGLE_GMS_VERSION("com.google.android.gms.version");

        final String metaName;

        ConfigKey(String metaName) {
            this.metaName = metaName;
        }
    }

    private final Bundle metaData;

    public GameIconLoader(Context context) {
        Bundle data = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (Exception ignored) {
            // an unknown package has no meta-data
        }
        metaData = data;
    }

    /** The meta-data value as text, or null. */
    public String getValue(ConfigKey key) {
        Object value = metaData == null ? null : metaData.get(key.metaName);
        return value == null ? null : String.valueOf(value);
    }

    public boolean hasValue(ConfigKey key) {
        String value = getValue(key);
        return value != null && value.length() > 0;
    }

    /** The game's launcher icon, or null. */
    public static Drawable loadIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }
}
