/*
 * Persists per-version records for the app package and its native libraries as two JSON files in
 * the private uf_ver directory. apk_ver.info maps a version code string to an MD5 string, and
 * so_ver.info maps one to a JSON array. Both files can also carry an ignore_ver integer in the
 * same object. Every update reads the whole file with readVerJson, puts one key, writes the whole
 * object back with FileProcessingUtils.writeJson and returns that call's result. Apart from
 * getVerDir, methods taking a context return null, false or 0 for a null context without touching
 * disk.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VerInfoStore {

    private static final String TAG = "UniFixVerInfo";
    public static final String DIR_NAME = "uf_ver";    // 版本文件存储目录
    public static final String APK_VER_FILE = "apk_ver.info";
    public static final String SO_VER_FILE = "so_ver.info";

    private static File getVerDir(Context context) {
        // Context.getDir creates the directory on first use, so callers always get an existing
        // directory.
        return context.getDir(DIR_NAME, Context.MODE_PRIVATE);
    }

    public static File getApkVerFile(Context context) {
        if (context == null) return null;
        File verDir = getVerDir(context);
        return new File(verDir, APK_VER_FILE);
    }

    /**
     * Looks up the hash stored under the decimal version code, for example key "120" for version
     * 120. A missing entry gives optString's default rather than null.
     */
    private static String getApkHash(Context context, int ver) {
        if (context == null) return null;
        JSONObject apkInfoJson = readVerJson(getApkVerFile(context));
        return apkInfoJson.optString(String.valueOf(ver));
    }


    /**
     * JSON 格式
     */
    public static JSONObject readVerJson(File verFile) {

        // When readJsonObject gives null, an empty object is used instead. Callers never see null,
        // and the next write starts a fresh file holding only the new key.
        JSONObject verInfo = FileProcessingUtils.readJsonObject(verFile);
        if (verInfo == null) verInfo = new JSONObject();

        return verInfo;
    }

    public static boolean setApkIgnoreVersion(Context context, int ver) {
        if (context == null) return false;
        boolean success = false;
        try {
            File file = getApkVerFile(context);
            JSONObject verInfo = readVerJson(file);
            // Stored in the same object as the version keys. Those keys are decimal digits, so
            // they cannot collide with ignore_ver.
            verInfo.put("ignore_ver", ver);
            success = FileProcessingUtils.writeJson(file, verInfo);

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError(TAG, "setApkIgnoreVersion -> e: " + e.getMessage());
        }
        return success;
    }

    private static int getApkIgnoreVersion(Context context) {
        if (context == null) return 0;
        JSONObject apkInfoJson = readVerJson(getApkVerFile(context));
        // optInt yields 0 when ignore_ver was never set.
        return apkInfoJson.optInt("ignore_ver");
    }

    public static boolean updateApkHash(Context context, int versionCode, String md5) {
        if (context == null) return false;
        boolean success = false;
        try {
            File file = getApkVerFile(context);
            JSONObject verJson = readVerJson(file);

            // Overwrites any hash already stored for this version. Entries for other versions
            // survive because the whole object read from disk is written back.
            verJson.put(String.valueOf(versionCode), md5);
            success = FileProcessingUtils.writeJson(file, verJson);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError(TAG, "updateApkHash -> e: " + e.getMessage());
        }
        return success;
    }

    private static JSONArray getSoList(Context context, int versionCode) {
        if (context == null) return null;
        JSONObject soInfoJson = readVerJson(getSoVerFile(context));
        // Returns null when no list was stored for this version.
        return soInfoJson.optJSONArray(String.valueOf(versionCode));
    }

    public static boolean updateSoList(Context context, int versionCode, JSONArray json) {
        if (context == null) return false;
        boolean success = false;
        try {
            File file = getSoVerFile(context);
            JSONObject verJson = readVerJson(file);

            // Replaces the list for this version. With a null array, org.json's put removes the
            // key instead.
            verJson.put(String.valueOf(versionCode), json);
            success = FileProcessingUtils.writeJson(file, verJson);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError(TAG, "updateSoList -> e: " + e.getMessage());
        }
        return success;
    }

    public static File getSoVerFile(Context context) {
        if (context == null) return null;
        File verDir = getVerDir(context);
        return new File(verDir, SO_VER_FILE);
    }

    public static boolean setSoIgnoreVersion(Context context, int ver) {
        if (context == null) return false;
        boolean success = false;
        try {
            File file = getSoVerFile(context);
            JSONObject verInfo = readVerJson(file);
            // Same read-modify-write as setApkIgnoreVersion but in so_ver.info, so the two ignore
            // markers are independent.
            verInfo.put("ignore_ver", ver);
            success = FileProcessingUtils.writeJson(file, verInfo);

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError(TAG, "setSoIgnoreVersion -> e: " + e.getMessage());
        }
        return success;
    }

    private static int getSoIgnoreVersion(Context context) {
        if (context == null) return 0;
        JSONObject appInfoJson = readVerJson(getSoVerFile(context));
        // As with the apk file, 0 comes back when ignore_ver is unset.
        return appInfoJson.optInt("ignore_ver");
    }
}
