/*
 * Acts as a dynamic-proxy handler that forwards every call to the wrapped package manager object
 * and returns its result, logging each method name and its arguments. For getActivityInfo it edits
 * the returned ActivityInfo in place, pointing applicationInfo.nativeLibraryDir at soPath.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.pm.ActivityInfo;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * PackageInfoHandler 处理ActivityInfo, 将包含包名的nativeLibraryDir替换为指定的so目录
 */
public final class PackageInfoHandler implements InvocationHandler {
    final Object originalPackageManager;
    final String soPath;
    final String packageName;

    public PackageInfoHandler(Object originalPackageManager, String packageName, String soPath) {
        this.originalPackageManager = originalPackageManager;
        this.packageName = packageName;
        this.soPath = soPath;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (args != null) {
            Log.d("HookPackageManager", "objects: " + Arrays.toString(args));
        }
        Log.d("HookPackageManager", "method: " + method.getName());
        Object result;
        try {
            result = method.invoke(originalPackageManager, args);
        } catch (Exception e) {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException.
            // Rethrowing the cause shows callers the original exception, while reflection errors
            // without a cause are rethrown unchanged.
            if (e.getCause() != null) {
                throw e.getCause();
            } else {
                throw e;
            }
        }

        if ("getActivityInfo".equals(method.getName()) && result != null) {
            //替换ActivityInfo applicationInfo的nativeLibraryDir
            ActivityInfo activityInfo = (ActivityInfo) result;
            String nativeLibraryDir = activityInfo.applicationInfo.nativeLibraryDir;
            LogUtil.i("HookPackageManager", "hookPackageManager nativeLibraryDir = " + nativeLibraryDir);
            //路径包含包名才进行修改
            if (nativeLibraryDir.contains(packageName)) {
                // The directory is replaced only when its path contains packageName; any other
                // path is returned as the target produced it.
                activityInfo.applicationInfo.nativeLibraryDir = soPath;
            }
        }
        return result;
    }
}
