package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;

/** The hotfix library's own helpers for the patch directory and its config file. */
public final class FileUtil {
    private static final String APK_CONFIG = "unifixApkConfig.info";
    private static final String OPTIMIZE_DIR_NAME = "optimize_dex";

    private FileUtil() {
    }

    /** True for the text of a JSON object. */
    public static boolean isJsonString(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The directory of the patched APK whose MD5 is apkMd5, under the patch directory baseDir. */
    public static String getApkDir(String baseDir, String apkMd5) {
        return baseDir + File.separator + DataInfoUtil.md5Str(apkMd5);
    }

    /** Where the dex of the APK in apkDir is optimized. */
    public static String getDexOptDir(String apkDir) {
        return apkDir + File.separator + OPTIMIZE_DIR_NAME;
    }

    /**
     * The patched APK is in apkDir, with the native libraries split from it under apkDir/lib: as many as splitSum,
     * when that is known (not negative).
     */
    public static boolean checkApkSplit(String apkDir, String apkName, int splitSum) {
        if (!new File(apkDir, apkName).isFile()) {
            return false;
        }
        return splitSum < 0 || countLibs(new File(apkDir, "lib")) == splitSum;
    }

    private static int countLibs(File dir) {
        File[] children = dir.listFiles();
        int count = 0;
        if (children != null) {
            for (File child : children) {
                count += child.isDirectory() ? countLibs(child) : (child.getName().endsWith(".so") ? 1 : 0);
            }
        }
        return count;
    }

    /**
     * Sets one key of the patch config (unifixApkConfig.info in baseDir), keeping the others as they are; the
     * config must exist.
     */
    public static boolean putInfoValue(String baseDir, String key, Object value) {
        File config = new File(baseDir, APK_CONFIG);
        JSONObject json = FileProcessingUtils.readJsonObject(config);
        if (json == null) {
            LogUtil.w("FileUtil", "putInfoValue: no config in " + baseDir);
            return false;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            return false;
        }
        return FileProcessingUtils.writeJson(config, json);
    }
}
