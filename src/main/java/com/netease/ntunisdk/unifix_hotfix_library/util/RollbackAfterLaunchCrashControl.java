/*
 * Decides whether rolling back after a launch crash is disabled. The answer comes from the
 * DISABLE_ROLLBACK_AFTER_LAUNCH_CRASH entry of the bundled asset "channel_unifix_data", which may
 * be plain JSON or Base64-encoded JSON. It is cached in ralc.info together with the base APK path
 * it was read under. A cached answer is used only while that path still matches the current one,
 * so a newly installed APK forces a fresh read of the asset.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class RollbackAfterLaunchCrashControl {

    private static final String TAG = "RollbackAfterLaunchCrashControl";

    private static final String RALC_FILE = "ralc.info";

    private static final String KEY_DISABLE_ROLLBACK = "disable_rollback";

    public static boolean isRollbackDisabled(Context context) {
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), RALC_FILE);
            // Any problem with the cached record, such as unparseable text or a missing
            // disable_rollback key, is ignored and falls through to the asset.
            if (file.exists()) {
                String s = DataInfoUtil.readString(file.getAbsolutePath());
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject json = new JSONObject(s);
                        String preBaseApkPath = json.optString("base_apk_path");
                        String baseApkPath = DataInfoUtil.getBaseApkPath(context);
                        LogUtil.d(TAG, "isDisableRALC -> pre baseApkPath: " + baseApkPath);
                        if (!TextUtils.isEmpty(baseApkPath) && baseApkPath.equals(preBaseApkPath)) {
                            LogUtil.d(TAG, "isDisableRALC -> read from storage");
                            return json.getBoolean(KEY_DISABLE_ROLLBACK);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            long time = System.currentTimeMillis();
            try (InputStream is = context.getAssets().open("channel_unifix_data", AssetManager.ACCESS_BUFFER)) {
                byte[] bytes = new byte[is.available()];
                is.read(bytes);
                String content = new String(bytes, StandardCharsets.UTF_8);
                try {
                    // If the check or the decoding throws, content keeps the raw text and is
                    // parsed as it is.
                    boolean isBase64 = isBase64Encoded(content);
                    LogUtil.d(TAG, "isDisableRALC -> base64: " + isBase64);
                    if (isBase64) {
                        byte[] decoded = Base64.decode(content, Base64.DEFAULT);
                        content = new String(decoded, StandardCharsets.UTF_8);
                    }
                } catch (Exception ignored) {
                }
                JSONObject jsonObject = new JSONObject(content);
                // Only a value whose string form is exactly "1" disables rollback; "true" or "0"
                // leave it enabled.
                boolean disableRollback = "1".equals(jsonObject.optString(DISABLE_ROLLBACK_KEY));
                LogUtil.d(TAG, "isDisableRALC -> disableRollback: " + disableRollback);
                {
                    JSONObject json = new JSONObject();
                    String baseApkPath = DataInfoUtil.getBaseApkPath(context);
                    LogUtil.d(TAG, "isDisableRALC -> baseApkPath: " + baseApkPath);
                    json.put("base_apk_path", baseApkPath);
                    json.put(KEY_DISABLE_ROLLBACK, disableRollback);
                    // The cache is rewritten after every successful asset read, replacing any
                    // stale record for an older APK path.
                    boolean success = DataInfoUtil.writeString(file.getAbsolutePath(), json.toString());
                    LogUtil.d(TAG, "isDisableRALC -> write: " + success);
                }
                return disableRollback;
            } catch (Exception e) {
                if (LogUtil.isDebug) {
                    e.printStackTrace();
                }
                LogUtil.e(TAG, "isDisableRALC -> e: " + e);
                if (LogUtil.isDebug) {
                    LogUtil.d(TAG, "isDisableRALC -> time cost: " + (System.currentTimeMillis() - time));
                }
                // An asset read or parse failure answers false and writes no cache, so the next
                // call tries the asset again.
                return false;
            }
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "isDisableRALC -> e: " + e);
        }
        return false;
    }

    /**
     * Called for its side effect of refreshing the ralc.info cache; the result is dropped and even
     * Errors are swallowed.
     */
    private static void checkRollbackDisabled(Context context) {
        try {
            isRollbackDisabled(context);
        } catch (Throwable ignored) {
        }
    }

    // 判断字符串是否为 Base64 编码，解码失败时返回 false
    private static boolean isBase64Encoded(String str) {
        // Round-trip check: text counts as Base64 only if decoding and then re-encoding gives the
        // same text once newlines are removed, so text that decodes but is not in canonical form
        // still fails.
        try {
            //DEFAULT=0
            String base64Str = Base64.encodeToString(Base64.decode(str, Base64.DEFAULT), Base64.DEFAULT).replaceAll("[\n]", "");
            //去掉换行符后再和传入的比较
            return str.replaceAll("[\n]", "").equals(base64Str);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static final String DISABLE_ROLLBACK_KEY = "DISABLE_ROLLBACK_AFTER_LAUNCH_CRASH";

}
