/*
 * Checks whether given apps are installed on the device and whether given classes can be loaded.
 * App checks go through hasPackageInstalled, which asks the PackageManager and reports false on
 * any exception. Class checks go through isClassInstalled, which loads the class by name and
 * reports false on any Throwable.
 */
package com.netease.ntunisdk.paylib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.paylib.log.LogHelper;

public class ConfigUtil {
    public ConfigUtil() {
    }

    private static final String TAG = "ConfigUtil";

    public static boolean isWxInstall(Context context) {
        return hasPackageInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQInstall(Context context) {
        // QQ counts as installed if either of the two packages is present; the second lookup runs
        // only when the first finds nothing.
        return hasPackageInstalled(context, "com.tencent.mobileqq") || hasPackageInstalled(context, "com.tencent.qqlite");
    }

    public static boolean isYunShanFuAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        return hasPackageInstalled(context, "com.unionpay");
    }


    public static boolean hasPackageInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        boolean result = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so the catch
            // below leaves result false; a null context also ends there.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            LogHelper.i(TAG, "hasPackageInstalled, info=" + packageInfo);
            result =  packageInfo != null;
        } catch (Exception e) {
            LogHelper.w(TAG, "hasPackageInstalled Exception:" + e.getMessage());
        }
        return result;
    }

    public static boolean isYunShanFuSdkInstalled() {
        return isClassInstalled("com.netease.nepaggregate.sdk.unionpay.UnionPayActivity");
    }

    public static boolean isDouyinPaySdkInstalled() {
        return isClassInstalled("com.ss.android.dypay.api.DyPay");
    }

    public static boolean isClassInstalled(String className) {
        try {
            // A missing class raises ClassNotFoundException and is logged; Errors such as
            // NoClassDefFoundError fall to the second catch and return false without a log.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, className + " NOT FOUND!");
        } catch (Throwable t) {
        }
        return false;
    }

}
