/*
 * Hooks a hot-update loader into the host application's start-up. The two-argument attach hook
 * runs UniFixLoader.tryLoad, telling it whether this is the main process, and then registers the
 * activity lifecycle listener. The private checks only read state and change nothing.
 * getNativeLibraryPath caches a directory taken from unifixApplication.info, and the ABI and
 * required-library checks build on that value. isUnifix reads the APK config, and isX86Equipment
 * reads Build.SUPPORTED_ABIS.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;
import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix_hotfix_library.ProcessUtil;
import com.netease.ntunisdk.unifix_hotfix_library.UniFixLoader;

import java.io.File;
import java.util.Arrays;

/**
 * Application hook for channel "channel_unifix". The attach hook loads the hot update (UniFixLoader) and registers
 * the activity lifecycle listener. The private helpers inspect the native library directory named in the unifix
 * info file.
 */
public class ApplicationUniFix extends SdkApplication {
    private static final String TAG = "ApplicationUniFix";
    private static final String CHANNEL = "channel_unifix";
    private static final String LAG_HUNTER_SO = "liblagHunter.so";
    private static final String ANDROID_HANDLER_SO = "libAndroidCrashHandler.so";
    /**
     * Cached once the info file has been read with content. If the file is empty or missing, this
     * stays null and the read is tried again on the next call. If the attribute is absent, the
     * cached value is "".
     */
    private String nativeLibPath;


    public ApplicationUniFix(Context context) {
        super(context);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }


    @Override
    public void handleOnApplicationAttachBaseContext(Context base) {
        // Only delegates. The loading work is in the overload that also receives the Application.
        super.handleOnApplicationAttachBaseContext(base);
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context context, Application application) {
        Log.i(TAG, "handleOnApplicationAttachBaseContext: ");
        // Runs during attachBaseContext, before the lifecycle listener is registered, so loading
        // finishes before any activity is created.
        new UniFixLoader().tryLoad(application, context, ProcessUtil.isMainProcess(context));
        ActivityLifecycleListener.registerActivityLifecycleListener(application);
    }

    private String getNativeLibraryPath(Context context) {
        if (nativeLibPath == null) {
            // The info file sits in the directory returned by UniFixUtils.getDir.
            String unifixApplicationPath = UniFixUtils.getDir(context) +
                    File.separator + "unifixApplication.info";
            String unifixApplicationInfoStr = VerifyInfoUtils.readFileInfo(unifixApplicationPath);
            if (!TextUtils.isEmpty(unifixApplicationInfoStr)) {
                nativeLibPath = VerifyInfoUtils.getStringAttribute("unifix_native_library_dir", unifixApplicationInfoStr, "");
            }
        }
        Log.i(TAG, "getNativeLibraryPath: " + nativeLibPath);
        return nativeLibPath;
    }

    private boolean isApkNoX86So(Context context) {
        String nativeLibraryDir = getNativeLibraryPath(context);
        if (TextUtils.isEmpty(nativeLibraryDir)) {
            return true;
        }
        // The ABI is the last path segment: ".../lib/x86_64" gives "x86_64", which contains "x86".
        // An unknown directory counts as having no x86 libraries.
        String apkAbi = nativeLibraryDir.substring(nativeLibraryDir.lastIndexOf(File.separator) + 1);
        if (apkAbi.contains("x86")) {
            return false;
        }
        return true;
    }

    private boolean isHasMustSo(Context context) {
        String dir = getNativeLibraryPath(context);
        Log.i(TAG, "isHasMustSo dir : " + dir);
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        if (file.isDirectory()) {
            // Both liblagHunter.so and libAndroidCrashHandler.so must be regular files directly
            // inside the directory. Subdirectories are not searched.
            File[] children = file.listFiles();
            boolean hasLagSo = false;
            boolean hasCrashSo = false;
            for (File child : children) {
                if (child.isFile() && child.getName().equals(LAG_HUNTER_SO)) {
                    hasLagSo = true;
                } else if (child.isFile() && child.getName().equals(ANDROID_HANDLER_SO)) {
                    hasCrashSo = true;
                }
            }
            return hasLagSo && hasCrashSo;
        }
        return false;
    }

    private boolean isUnifix(Context context) {
        String uniFixConfigInfoStr = VerifyInfoUtils.getApkConfigInfo(context);
        int isUnifix = 0;
        if (!TextUtils.isEmpty(uniFixConfigInfoStr)) {
            isUnifix = VerifyInfoUtils.getIntAttribute("is_unifix", uniFixConfigInfoStr, 0);
        }
        Log.i(TAG, "isUnifix uniFixConfigInfoStr | isUnifix : " + uniFixConfigInfoStr + " | " + isUnifix);
        // Only the value 1 counts. A missing config or a missing attribute defaults to 0.
        return isUnifix == 1;
    }

    /**
     * 是否是X86设备
     */
    private boolean isX86Equipment() {
        // 检测当前手机使用的CPU
        String[] supportedABIs = Build.SUPPORTED_ABIS;
        Log.i(TAG, "isX86Equipment abis = " + Arrays.toString(supportedABIs));
        // Any listed ABI that contains "x86", such as "x86" or "x86_64", makes the result true.
        for (String abi : supportedABIs) {
            // 支持x86应用模式
            if (abi.contains("x86"))
                return true;
        }
        return false;
    }

}
