/*
 * Persists and reads back launch-crash records as JSON text in files under the app's private
 * "uf_data" directory. There are two records, one for native-library versions and one for APK
 * versions, plus a user-adjustable rollback config. Each record writer stamps the record with
 * reported=false, the survive-time array and the last launch time from LaunchTimeUtil. The
 * "getThe" readers return the whole parsed record as typed fields plus its JSONObject, while the
 * plain readers build a fresh, renamed subset. The WithReported writers take such a parsed
 * JSONObject, set reported=true and overwrite the same file. Each read or write method catches its
 * own exceptions, logs them and falls back to null, false or defaults.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public final class LaunchCrashInfoUtil {

    private static final String TAG = "LaunchCrashInfo";

    /**
     * File name of the native-library record; it shares the "uf_data" directory with the APK
     * record and the custom config.
     */
    private static final String SO_LC_FILE = "so_lc.info";

    private static final String KEY_BASE_VERSION_CODE = "base_version_code";

    private static final String KEY_BASE_VERSION_NAME = "base_version_name";

    private static final String KEY_VERSION_CODE = "version_code";

    private static final String KEY_VERSION_NAME = "version_name";

    /**
     * On disk this key holds the base APK version, but getSoLaunchCrashInfo reuses it as an output
     * key for the full-fix APK version, so its meaning depends on which JSON it appears in.
     */
    private static final String KEY_BASE_APK_VERSION_CODE = "base_apk_version_code";

    private static final String KEY_BASE_APK_VERSION_NAME = "base_apk_version_name";

    private static final String KEY_SO_VERSION_CODE = "so_version_code";

    private static final String KEY_ENGINE_VERSION = "engine_version";

    /**
     * Public because the same key is used in three places: the string form of the survive-time
     * array in both crash records and the integer survive time in the custom config.
     */
    public static final String KEY_SURVIVE_TIME = "survive_time";

    private static final String KEY_LAUNCH_CRASH_TIME = "launch_crash_time";

    private static final String KEY_REPORTED = "reported";

    private static final String APK_LC_FILE = "apk_lc.info";

    private static final String CUSTOM_CONFIG_FILE = "lcr_custom_config.info";

    /**
     * Key for the repeated-crash limit in the custom config; a missing value reads back as 3.
     */
    public static final String KEY_LAUNCH_REPEATED_CRASH_MAX_TIMES = "launch_repeated_crash_max_times";

    /**
     * Typed view of the native-library record as filled by getTheSoLaunchCrashInfo; absent numeric
     * keys read as 0, absent strings as empty and an absent reported flag as false.
     */
    public static final class SoLaunchCrashInfo {

        public long baseApkVersionCode;

        public long fullFixApkVersionCode;

        public String baseApkVersionName;

        public String fullFixApkVersionName;

        public long soVersionCode;

        public String soVersionName;

        public long lastSoRunningVersionCode;

        public long launchCrashTime;

        public boolean reported;

        /**
         * Holds the parsed object itself, so keys with no field here are kept if it is changed and
         * written back.
         */
        public JSONObject json;
    }

    /**
     * Typed view of the APK record; the old and new fields come from the old_apk_* and new_apk_*
     * keys on disk.
     */
    public static final class ApkLaunchCrashInfo {

        public long oldVersionCode;

        public long newVersionCode;

        public String oldVersionName;

        public String newVersionName;

        /**
         * Kept as the text written by Arrays.toString, for example "[1000, 2000]", and not parsed
         * back into numbers.
         */
        public String surviveTime;

        public long launchCrashTime;

        public boolean reported;

        public JSONObject json;
    }

    /**
     * Both fields are boxed so that null can mean "leave the stored value unchanged" when passed
     * to setLaunchCrashRollbackConfig.
     */
    public static final class LaunchCrashRollbackConfig {

        public LaunchCrashRollbackConfig() {
        }

        public LaunchCrashRollbackConfig(Integer maxRepeatedCrashTimes, Integer surviveTime) {
            this.maxRepeatedCrashTimes = maxRepeatedCrashTimes;
            this.surviveTime = surviveTime;
        }

        public Integer maxRepeatedCrashTimes;

        public Integer surviveTime;
    }

    /**
     * Builds a new JSON instead of returning the stored one, and renames keys: base_version_*
     * takes the stored base_apk_*, and base_apk_* takes the stored full_fix_apk_*. Example: a
     * stored base_apk_version_code of 100 and full_fix_apk_version_code of 120 give
     * base_version_code 100 and base_apk_version_code 120. The reported flag, so_version_name and
     * last_so_running_version_code are not copied. Returns null when the file is missing, empty or
     * unparseable.
     */
    public static JSONObject getSoLaunchCrashInfo(Context context) {
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), SO_LC_FILE);
            if (!file.exists()) {
                return null;
            }
            String s = DataInfoUtil.readString(file.getAbsolutePath());
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            // Keys absent from the stored record come out as 0 or an empty string through optLong
            // and optString, so the output always carries all eight keys.
            JSONObject json = new JSONObject(s);
            JSONObject jsonObject = new JSONObject();
            {
                jsonObject.put(KEY_BASE_VERSION_CODE, json.optLong(KEY_BASE_APK_VERSION_CODE));
                jsonObject.put(KEY_BASE_VERSION_NAME, json.optString(KEY_BASE_APK_VERSION_NAME));
                jsonObject.put(KEY_BASE_APK_VERSION_CODE, json.optLong("full_fix_apk_version_code"));
                jsonObject.put(KEY_BASE_APK_VERSION_NAME, json.optString("full_fix_apk_version_name"));
                jsonObject.put(KEY_SO_VERSION_CODE, json.optLong(KEY_SO_VERSION_CODE));
                jsonObject.put(KEY_ENGINE_VERSION, json.optString(KEY_ENGINE_VERSION));
                jsonObject.put(KEY_SURVIVE_TIME, json.optString(KEY_SURVIVE_TIME));
                jsonObject.put(KEY_LAUNCH_CRASH_TIME, json.optLong(KEY_LAUNCH_CRASH_TIME));
            }
            return jsonObject;
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "getSoLaunchCrashInfo -> e: " + e);
        }
        return null;
    }

    /**
     * Returns null on a missing, empty or unparseable file; otherwise every field is filled, with
     * missing keys defaulting to 0, an empty string or false.
     */
    public static SoLaunchCrashInfo getTheSoLaunchCrashInfo(Context context) {
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), SO_LC_FILE);
            if (!file.exists()) {
                return null;
            }
            String s = DataInfoUtil.readString(file.getAbsolutePath());
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            SoLaunchCrashInfo soLaunchCrashInfo = new SoLaunchCrashInfo();
            JSONObject jsonObject = new JSONObject(s);
            soLaunchCrashInfo.baseApkVersionCode = jsonObject.optLong(KEY_BASE_APK_VERSION_CODE);
            soLaunchCrashInfo.baseApkVersionName = jsonObject.optString(KEY_BASE_APK_VERSION_NAME);
            soLaunchCrashInfo.fullFixApkVersionCode = jsonObject.optLong("full_fix_apk_version_code");
            soLaunchCrashInfo.fullFixApkVersionName = jsonObject.optString("full_fix_apk_version_name");
            soLaunchCrashInfo.soVersionCode = jsonObject.optLong(KEY_SO_VERSION_CODE);
            soLaunchCrashInfo.soVersionName = jsonObject.optString("so_version_name");
            soLaunchCrashInfo.lastSoRunningVersionCode = jsonObject.optLong("last_so_running_version_code");
            soLaunchCrashInfo.launchCrashTime = jsonObject.optLong(KEY_LAUNCH_CRASH_TIME);
            soLaunchCrashInfo.reported = jsonObject.optBoolean(KEY_REPORTED);
            soLaunchCrashInfo.json = jsonObject;
            return soLaunchCrashInfo;
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "getTheSoLaunchCrashInfo -> e: " + e);
        }
        return null;
    }

    /**
     * Mutates the caller's JSONObject in place before saving it, so the caller sees the added keys
     * afterwards, and overwrites any previous record. A null record returns without touching the
     * file.
     */
    public static void writeSoLaunchCrashInfo(Context context, JSONObject theSoLaunchCrashInfo,
                                              int[] surviveTimes) {
        if (theSoLaunchCrashInfo == null) {
            return;
        }
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), SO_LC_FILE);
            theSoLaunchCrashInfo.put(KEY_REPORTED, false);
            // Stored as text: {1000, 2000} becomes "[1000, 2000]", and a null array is stored as
            // "null".
            theSoLaunchCrashInfo.put(KEY_SURVIVE_TIME, Arrays.toString(surviveTimes));
            // Last launch time as cached by LaunchTimeUtil, which is 0 when none was recorded or
            // it could not be read.
            theSoLaunchCrashInfo.put(KEY_LAUNCH_CRASH_TIME, LaunchTimeUtil.getLastLaunchTime(context));
            boolean success = DataInfoUtil.writeString(file.getAbsolutePath(), theSoLaunchCrashInfo.toString());
            LogUtil.d(TAG, "writeSoLaunchCrashInfo -> writeString: " + success);
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "writeSoLaunchCrashInfo -> e: " + e);
        }
    }

    /**
     * Meant for a record read back from the same file, such as the json field of a
     * SoLaunchCrashInfo, so the rewritten file keeps all other keys and only reported changes to
     * true. A null record throws inside the try and is only logged.
     */
    private static void writeSoLaunchCrashInfoWithReported(Context context, JSONObject theSoLaunchCrashInfo) {
        try {
            theSoLaunchCrashInfo.put(KEY_REPORTED, true);
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), SO_LC_FILE);
            boolean success = DataInfoUtil.writeString(file.getAbsolutePath(), theSoLaunchCrashInfo.toString());
            LogUtil.d(TAG, "writeSoLaunchCrashInfoWithReported -> writeString: " + success);
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "writeSoLaunchCrashInfoWithReported -> e: " + e);
        }
    }

    /**
     * Same pattern as getSoLaunchCrashInfo for the APK record: old_apk_* becomes base_version_*,
     * new_apk_* becomes version_*, and survive time and crash time are copied, while the reported
     * flag is left out.
     */
    public static JSONObject getApkLaunchCrashInfo(Context context) {
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), APK_LC_FILE);
            if (!file.exists()) {
                return null;
            }
            String s = DataInfoUtil.readString(file.getAbsolutePath());
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            JSONObject json = new JSONObject(s);
            JSONObject jsonObject = new JSONObject();
            {
                jsonObject.put(KEY_BASE_VERSION_CODE, json.optLong("old_apk_version_code"));
                jsonObject.put(KEY_BASE_VERSION_NAME, json.optString("old_apk_version_name"));
                jsonObject.put(KEY_VERSION_CODE, json.optLong("new_apk_version_code"));
                jsonObject.put(KEY_VERSION_NAME, json.optString("new_apk_version_name"));
                jsonObject.put(KEY_SURVIVE_TIME, json.optString(KEY_SURVIVE_TIME));
                jsonObject.put(KEY_LAUNCH_CRASH_TIME, json.optLong(KEY_LAUNCH_CRASH_TIME));
            }
            return jsonObject;
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "getApkLaunchCrashInfo -> e: " + e);
        }
        return null;
    }

    /**
     * Typed counterpart of getApkLaunchCrashInfo; returns null on a missing, empty or unparseable
     * file and keeps the parsed object in json.
     */
    public static ApkLaunchCrashInfo getTheApkLaunchCrashInfo(Context context) {
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), APK_LC_FILE);
            if (!file.exists()) {
                return null;
            }
            String s = DataInfoUtil.readString(file.getAbsolutePath());
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(s);
            ApkLaunchCrashInfo apkLaunchCrashInfo = new ApkLaunchCrashInfo();
            apkLaunchCrashInfo.oldVersionCode = jsonObject.optLong("old_apk_version_code");
            apkLaunchCrashInfo.oldVersionName = jsonObject.optString("old_apk_version_name");
            apkLaunchCrashInfo.newVersionCode = jsonObject.optLong("new_apk_version_code");
            apkLaunchCrashInfo.newVersionName = jsonObject.optString("new_apk_version_name");
            apkLaunchCrashInfo.surviveTime = jsonObject.optString(KEY_SURVIVE_TIME);
            apkLaunchCrashInfo.launchCrashTime = jsonObject.optLong(KEY_LAUNCH_CRASH_TIME);
            apkLaunchCrashInfo.reported = jsonObject.optBoolean(KEY_REPORTED);
            apkLaunchCrashInfo.json = jsonObject;
            return apkLaunchCrashInfo;
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "getTheApkLaunchCrashInfo -> e: " + e);
        }
        return null;
    }

    /**
     * The record starts from configAfterLaunchCrashRollback, which must be JSON object text;
     * nothing else here adds the old_apk_* and new_apk_* keys the readers look for, so they have
     * to come from it. Text that fails to parse is logged, nothing is written, and any previous
     * record stays in place.
     */
    private static void writeApkLaunchCrashInfo(Context context, int[] surviveTimes,
                                                String configAfterLaunchCrashRollback) {
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), APK_LC_FILE);
            JSONObject json = new JSONObject(configAfterLaunchCrashRollback);
            json.put(KEY_REPORTED, false);
            json.put(KEY_SURVIVE_TIME, Arrays.toString(surviveTimes));
            json.put(KEY_LAUNCH_CRASH_TIME, LaunchTimeUtil.getLastLaunchTime(context));
            boolean success = DataInfoUtil.writeString(file.getAbsolutePath(), json.toString());
            LogUtil.d(TAG, "writeApkLaunchCrashInfo -> writeString: " + success);
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "writeApkLaunchCrashInfo -> e: " + e);
        }
    }

    /**
     * APK counterpart of writeSoLaunchCrashInfoWithReported: sets reported to true on the given
     * parsed record and overwrites apk_lc.info with it.
     */
    private static void writeApkLaunchCrashInfoWithReported(Context context, JSONObject theApkLaunchCrashInfo) {
        try {
            theApkLaunchCrashInfo.put(KEY_REPORTED, true);
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), APK_LC_FILE);
            boolean success = DataInfoUtil.writeString(file.getAbsolutePath(), theApkLaunchCrashInfo.toString());
            LogUtil.d(TAG, "writeApkLaunchCrashInfoWithReported -> writeString: " + success);
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "writeApkLaunchCrashInfoWithReported -> e: " + e);
        }
    }

    /**
     * Merges into the stored config instead of replacing it: only non-null fields are written, so
     * passing (null, 5000) changes the survive time and keeps a stored maximum of 5. Returns the
     * write result, or false if anything throws, a null config included.
     */
    public static boolean setLaunchCrashRollbackConfig(Context context, LaunchCrashRollbackConfig config) {
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), CUSTOM_CONFIG_FILE);
            String s = null;
            if (file.exists()) {
                s = DataInfoUtil.readString(file.getAbsolutePath());
            }
            JSONObject jsonObject;
            // A missing file leaves s null, and a null or empty string starts a fresh object.
            if (TextUtils.isEmpty(s)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(s);
            }
            if (config.maxRepeatedCrashTimes != null) {
                jsonObject.put(KEY_LAUNCH_REPEATED_CRASH_MAX_TIMES, config.maxRepeatedCrashTimes);
            }
            if (config.surviveTime != null) {
                jsonObject.put(KEY_SURVIVE_TIME, config.surviveTime);
            }
            boolean success = DataInfoUtil.writeString(file.getAbsolutePath(), jsonObject.toString());
            LogUtil.d(TAG, "setLaunchCrashRollbackConfig -> writeString: " + success);
            return success;
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "setLaunchCrashRollbackConfig -> e: " + e);
        }
        return false;
    }

    /**
     * Never returns null. Each key missing from the file falls back on its own, so a file holding
     * only {"survive_time":5000} yields 3 and 5000, while a missing, empty or unparseable file
     * yields the defaults 3 and 3000.
     */
    public static LaunchCrashRollbackConfig getLaunchCrashRollbackConfig(Context context) {
        LaunchCrashRollbackConfig result = null;
        try {
            File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), CUSTOM_CONFIG_FILE);
            if (file.exists()) {
                String s = DataInfoUtil.readString(file.getAbsolutePath());
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = new JSONObject(s);
                    result = new LaunchCrashRollbackConfig();
                    // optInt also falls back to the default when the stored value cannot be read
                    // as a number, such as "abc".
                    result.maxRepeatedCrashTimes = jsonObject.optInt(KEY_LAUNCH_REPEATED_CRASH_MAX_TIMES, 3);
                    result.surviveTime = jsonObject.optInt(KEY_SURVIVE_TIME, 3000);
                }
            }
        } catch (Exception e) {
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "getLaunchCrashRollbackConfig -> e: " + e);
        }
        if (result == null) {
            result = new LaunchCrashRollbackConfig(3, 3000);
        }
        return result;
    }

}
