/*
 * Decides whether the "EB" flag is on and publishes the result in the static ebEnabled field.
 * checkEb first tries a cached JSON file in the app's private "uf_data" directory. It trusts that
 * file only when the base APK path stored in it equals the current one. Otherwise it reads the
 * flag from the bundled asset config files and rewrites the cache with the current APK path and
 * result.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Eb 判定
 */
public final class EbChecker {

    private static final String LOG_TAG = "CheckEB";

    private static final String EB_INFO_FILE = "eb.info";

    private static final String EB_KEY = "eb";

    /**
     * Starts false; checkEb may set it either way from the cache, but checkEBInner only ever sets
     * it to true.
     */
    public static boolean ebEnabled = false;

    public static void checkEb(Context context) {
        String readString = null;
        JSONObject jsonObject;
        // Stays null unless a readable cache matches the current APK, and null is what triggers a
        // fresh check.
        Boolean cacheEb = null;
        try {
            File ebFile = new File(context.getDir("uf_data", Context.MODE_PRIVATE), EB_INFO_FILE);
            if (ebFile.exists()) {
                final String filePath = ebFile.getAbsolutePath();
                readString = DataInfoUtil.readString(filePath);
            }
            if (!TextUtils.isEmpty(readString)) {
                try {
                    jsonObject = new JSONObject(readString);
                    String baseApkPath = DataInfoUtil.getBaseApkPath(context);
                    String cacheBaseApkPath = jsonObject.optString("base_apk_path");
                    // Tying the cache to the base APK path makes a new install or update, which
                    // changes that path, force a re-check instead of reusing a stale flag.
                    if (!TextUtils.isEmpty(baseApkPath) && baseApkPath.equals(cacheBaseApkPath)) {
                        // optBoolean returns false when the "eb" key is missing, so a matching
                        // cache without the key counts as disabled.
                        cacheEb = jsonObject.optBoolean(EB_KEY);
                    } else {
                        cacheEb = null;
                    }
                } catch (Throwable ignored) {
                }
            }
            if (cacheEb != null) {
                Logger2.logDebug(LOG_TAG, "checkEB -> read from storage");
                ebEnabled = cacheEb;
            } else {
                checkEBInner(context);
                JSONObject jsonWrite = new JSONObject();
                jsonWrite.put("base_apk_path", DataInfoUtil.getBaseApkPath(context));
                jsonWrite.put(EB_KEY, ebEnabled);
                // The cache is written even when the check found nothing, so later calls with the
                // same APK path read false straight from storage.
                DataInfoUtil.writeString(ebFile.getAbsolutePath(), jsonWrite.toString());
            }
        } catch (Throwable t) {
            Logger2.logError(LOG_TAG, "checkEB -> t: " + t);
        }
    }

    /**
     * Reads the JSON asset "ntunisdk_config" first and falls back to "ntunisdk.cfg" only when the
     * first gave no answer. That happens when it is missing, unreadable, not JSON or lacks an "EB"
     * key. Only the exact string "1" enables the flag, and any other value leaves it unchanged.
     */
    private static void checkEBInner(Context context) {
        InputStream in = null;
        Boolean ebIs1 = null;
        try {
            try {
                in = context.getAssets().open("ntunisdk_config");
                // The buffer is sized from available() and filled with a single read, so the whole
                // asset is expected to arrive in one call.
                byte data[] = new byte[in.available()];
                in.read(data);
                JSONObject json = new JSONObject(new String(data));
                if (json.has("EB")) {
                    ebIs1 = "1".equals(json.getString("EB"));
                }
            } catch (Exception e) {
                // 读取失败时再尝试 ntunisdk.cfg
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // 忽略关闭异常
                    }
                }
            }

            // A file that has an "EB" key set to something other than "1" still counts as an
            // answer, so the second file is not consulted then.
            if (ebIs1 == null) {
                in = null;
                try {
                    in = context.getAssets().open("ntunisdk.cfg");
                    byte data[] = new byte[in.available()];
                    in.read(data);
                    JSONObject json = new JSONObject(new String(data));
                    if (json.has("EB")) {
                        ebIs1 = "1".equals(json.getString("EB"));
                    }
                } catch (Exception e) {
                    // 读取失败时保持未判定
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            // 忽略关闭异常
                        }
                    }
                }
            }

            Logger2.logDebug(LOG_TAG, "checkEBInner -> ebIs1: " + ebIs1);
            if (ebIs1 != null && ebIs1) {
                ebEnabled = true;
            }

        } catch (Exception e) {

            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(LOG_TAG, "checkEBInner -> e: " + e);
        }

    }
}
