/*
 * Replaces the static sPackageManager field of android.app.ActivityThread with a dynamic proxy
 * implementing IPackageManager. Its PackageInfoHandler forwards to the value read from that field
 * and swaps in soPath as the native library directory. Reflection failures are printed and logged.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.lang.reflect.Proxy;

/**
 * PackageManager代理适配类
 * 通过ActivityThread的sPackageManager设置代理，在代理中把native目录替换为指定的so目录
 */
public final class PackageManagerHook {
    private static final String TAG = "HookPackageManager";


    /**
     * 用代理替换ActivityThread中的sPackageManager
     */
    private static void hookPackageManager(String soPath, String packageName) {
        LogUtil.i(TAG, "hookPackageManager soPath | packageName : " + soPath + " | " + packageName);
        try {
            Object currentActivityThread = ReflectUtil2.getFieldValue("android.app.ActivityThread",
                    null, "sPackageManager");
            Class<?> iPackageManager = Class.forName("android.content.pm.IPackageManager");

            Object proxy = Proxy.newProxyInstance(iPackageManager.getClassLoader(),
                    new Class<?>[]{iPackageManager},
                    new PackageInfoHandler(currentActivityThread, packageName, soPath));
            // The proxy is written back last, so a failure before this line leaves the field
            // unchanged.
            ReflectUtil2.setFieldValue("android.app.ActivityThread", "sPackageManager", null, proxy);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "hookPackageManager: " + e.toString());
        }
    }

}
