/*
 * Supplies device and app details (transaction id, UDID, network type, version name) by sending a
 * JSON method id to the "deviceInfo" module through ModulesManager.extendFunc. When the reply says
 * the module does not exist, most getters fall back to DeviceUtils or the PackageManager;
 * getNetworkType has no fallback. Any Throwable yields "unknown". It also builds a unique
 * transaction id from the UDID and tells a MuMu emulator apart by reflection or by Build.ID.
 */
package com.netease.ntunisdk.paylib.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.deviceinfo.DeviceUtils;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;

public class DeviceInfoHelper {

    /**
     * Passed as the caller id in every extendFunc call below.
     */
    private static final String source = "payLib-h5";

    public static String getTransid(Context ctx) {
        try {
            String data = "{\"methodId\":\"getTransId\"}";
            String result = ModulesManager.getInst().extendFunc(source, "deviceInfo", data);
            // checkIsNull is true only for the "module is not exist" reply, so any other reply,
            // even an empty or null one, is returned unchanged.
            if (checkIsNull(result)) {
                return DeviceUtils.getTransid(ctx, false, false);
            } else {
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    public static String getUdid(Context ctx) {
        try {
            String data = "{\"methodId\":\"getUDID\"}";
            String result = ModulesManager.getInst().extendFunc(source, "deviceInfo", data);
            if (checkIsNull(result)) {
                return DeviceUtils.getDeviceUDID(ctx, false, false);
            } else {
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    /**
     * 获取全渠道交易号,使用udid + 时间戳 + 9位随机数生成
     *
     * @param ctx  Context
     * @return 全渠道交易号
     */
    public static String getUniTransactionId(Context ctx) {
        try {
            // The id has the form udid_millis_random; a draw of 42 is padded to "000000042".
            // nextInt(1000000000) stays within 0 to 999999999, so the last part is always nine
            // digits. If the UDID lookup fails it yields "unknown", and the id then begins
            // "unknown_".
            return String.format("%s_%s_%s",
                    getUdid(ctx),
                    System.currentTimeMillis(),
                    String.format(Locale.US, "%09d", new Random().nextInt(1000000000))
            );
        } catch (Throwable e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    public static String getNetworkType(Context ctx) {
        try {
            String data = "{\"methodId\":\"getNetworkType\"}";
            String result = ModulesManager.getInst().extendFunc(source, "deviceInfo", data);
            // Unlike the other getters, there is no local fallback here: a missing module or an
            // exception both give "unknown".
            if (!checkIsNull(result)) {
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    public static String getAppVersionName(Context ctx) {
        try {
            String data = "{\"methodId\":\"getAppVersionName\"}";
            String result = ModulesManager.getInst().extendFunc(source, "deviceInfo", data);
            if (checkIsNull(result)) {
                // Fallback reads versionName of the host app's own package; flag 0 requests no
                // extra package data.
                return ctx.getPackageManager()
                        .getPackageInfo(ctx.getPackageName(), 0).versionName;
            } else {
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    private static boolean checkIsNull(String result) {
        // Matches an exact substring, so the reply must contain "code":20000 and the message with
        // no spaces between the fields.
        return !TextUtils.isEmpty(result)
                && result.contains("\"code\":20000,\"msg\":\"module is not exist!\"");
    }

    /**
     * 在模拟器上确定是mumu模拟器
     * @return true,mumu
     */
    public static boolean isMuMu() {
        try {
            // When UniSdkUtils is present, its isMuMu answer is final. A non-Boolean return gives
            // false without checking Build.ID; only a failed reflection falls through to the
            // Build.ID test.
            Class<?> clz = Class.forName("com.netease.ntunisdk.base.UniSdkUtils");
            Method method = clz.getMethod("isMuMu");
            Object o = method.invoke(null);
            return o instanceof Boolean && (boolean) o;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String id = Build.ID;
        if (id != null) {
            // Compares Build.ID, ignoring case, against three fixed ids; any other id, or a null
            // one, gives false.
            return id.equalsIgnoreCase("V417IR")
                    || id.equalsIgnoreCase("W528JS")
                    || id.equalsIgnoreCase("X639KT");
        }
        return false;
    }
}
