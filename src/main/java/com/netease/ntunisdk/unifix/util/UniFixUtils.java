package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The hot update's helpers: its directories, the app's and the device's facts, and the patch events. */
public final class UniFixUtils {
    private static final String TAG = "UniFixUtils";
    private static String androidId = "";

    private UniFixUtils() {
    }

    /** The patch directory (app_uf), which holds the info files and each patched APK's directory. */
    public static String getDir(Context context) {
        return context.getDir("uf", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /** The directory of the new APK that the update config names (new_apk_md5). */
    public static String getNewApkDir(Context context) {
        return getDir(context) + File.separator + DataInfoUtil.md5Str(ShareFunc.getPropStr("new_apk_md5", ""));
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /** The installed app's version code, 0 when it cannot be read. */
    public static int getAppVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (Exception e) {
            Logger2.logError(TAG, "getAppVersionCode: " + e);
            return 0;
        }
    }

    /** The installed app's version name, "" when it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            String name = getPackageInfo(context).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            Logger2.logError(TAG, "getAppVersionName: " + e);
            return "";
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /** The application's meta-data value of that name as text, "" when there is none. */
    public static String getAppMetaDataValue(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            Logger2.logError(TAG, "getAppMetaDataValue " + name + ": " + e);
            return "";
        }
    }

    /** The device's Android id, "" when it cannot be read; kept as the current one. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = id == null ? "" : id;
        return androidId;
    }

    /** The Android id that was read last, "" before. */
    public static String getCurrentAndroidId() {
        return androidId;
    }

    /** "_debug" for a debuggable build, whose device id then differs from the release build's. */
    public static String getDebugSuffix(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "_debug" : "";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The device's first IPv4 address that is not a loopback one, "" when it has none. */
    public static String getNetIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logWarning(TAG, "getNetIp: " + e);
        }
        return "";
    }

    /** A new id for one request to the update server. */
    public static String getTransid() {
        return UUID.randomUUID().toString();
    }

    /** The ABIs whose native libraries the installed APK holds. */
    public static JSONArray getInstalledApkAbis(Context context) {
        JSONArray abis = new JSONArray();
        try (ZipFile apk = new ZipFile(DataInfoUtil.getBaseApkPath(context))) {
            for (Enumeration<? extends ZipEntry> e = apk.entries(); e.hasMoreElements(); ) {
                String[] parts = e.nextElement().getName().split("/");
                if (parts.length == 3 && "lib".equals(parts[0]) && !abis.toString().contains("\"" + parts[1] + "\"")) {
                    abis.put(parts[1]);
                }
            }
        } catch (Exception e) {
            Logger2.logWarning(TAG, "getInstalledApkAbis: " + e);
        }
        return abis;
    }

    /** The ABI directory the app's native libraries were installed in, e.g. "arm64" for .../lib/arm64. */
    public static String getUseAbiFromNativeLibraryDir(Activity activity) {
        String dir = activity.getApplicationInfo().nativeLibraryDir;
        return TextUtils.isEmpty(dir) ? "" : new File(dir).getName();
    }

    /** The instruction set the runtime compiles for (arm64, arm, x86_64, x86). */
    public static String getCurrentInstructionSet() throws Exception {
        return (String) Class.forName("dalvik.system.VMRuntime").getDeclaredMethod("getCurrentInstructionSet")
                .invoke(null);
    }

    /** The free bytes of the internal storage. */
    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static boolean isWifiState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null
                : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** The device runs x86 code (x86 or x86_64). */
    public static boolean isX86Equipment() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.contains("x86")) {
                return true;
            }
        }
        return false;
    }

    /** The APK holds no x86 native library. */
    public static boolean isNoExistX86So(String apkPath) {
        try (ZipFile apk = new ZipFile(apkPath)) {
            for (Enumeration<? extends ZipEntry> e = apk.entries(); e.hasMoreElements(); ) {
                if (e.nextElement().getName().startsWith("lib/x86")) {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger2.logWarning(TAG, "isNoExistX86So: " + e);
        }
        return true;
    }

    /** Some text is null or empty. */
    public static boolean isNullOrNil(String... texts) {
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the app anew: its launcher activity shortly, after this process ends. */
    public static void restartApplication(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pending = PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pending);
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * The record of a patch step: type (1 patch matched, 2 patch applied), the version it is about and the result.
     */
    public static String callbackRecordStr(int type, boolean result) {
        return record(type, ShareFunc.getPropInt("version_code", 0), ShareFunc.getPropStr("version_name", ""), result)
                .toString();
    }

    private static JSONObject record(int type, int versionCode, String versionName, boolean result) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("versionCode", versionCode);
            json.putOpt("versionName", versionName);
            json.put("result", result);
        } catch (Exception e) {
            Logger2.logError(TAG, "record: " + e);
        }
        return json;
    }

    /** Tells the game (the UniFixBase's event listener) the end of a patch step. */
    public static void callbackPatchEvent(int type, int versionCode, String versionName, boolean result) {
        UniFixBase base = UniFixBase.getInstance();
        if (base.eventListener == null) {
            return;
        }
        String info = record(type, versionCode, versionName, result).toString();
        if (result) {
            base.eventListener.patchSuccess(info);
        } else {
            base.eventListener.patchFail(info);
        }
    }
}
