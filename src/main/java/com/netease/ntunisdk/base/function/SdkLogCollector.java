/*
 * Builds the JSON of device and SDK facts sent with the login check, then copies extra's fields
 * over it.
 */
package com.netease.ntunisdk.base.function;

import android.content.Context;
import android.os.Build;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

import java.util.Iterator;

/** What the game server's login check is told of the device and the SDK. */
public class SdkLogCollector {
    /** extra's fields are added. */
    public static JSONObject buildSdkLog(Context context, JSONObject extra) throws Exception {
        JSONObject log = new JSONObject()
                .put("os_name", "android")
                .put("os_ver", Build.VERSION.RELEASE)
                .put("model", Build.MODEL)
                .put("brand", Build.BRAND)
                .put("base_version", SdkMgr.getBaseVersion())
                .put("app_ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // The extra fields are copied last, so a key that extra shares with the fields
                // above, such as model, replaces that value.
                log.put(key, extra.get(key));
            }
        }
        return log;
    }
}
