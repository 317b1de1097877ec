/*
 * Handles "installApk" by asking the system to open a package installer on the APK named by
 * "apkPath". installApk loosens the file's permissions and builds a content URI from API 24 (N) or
 * a file URI before it. It then checks that some activity can view that type and starts it.
 * extendFunc replies with a fresh object holding only methodId and a launchInstaller flag.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class InstallApk implements ExtendFuncManager.ExtendFuncInterface {
    private static final String TAG = InstallApk.class.getSimpleName();
    private static final String METHOD_ID = "methodId";
    private static final String APK_PATH = "apkPath";
    private static final String LAUNCH_INSTALLER = "launchInstaller";
    private static final String INSTALL_APK_METHOD_ID = "installApk";

    /**
     * Public no-argument constructor, as ExtendFuncManager's reflective newInstance requires.
     */
    public InstallApk() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {

    }

    @Override
    public void onResume(SdkBase sdkBase, Context context) {

    }

    @Override
    public String[] getMethodIds() {
        return new String[]{INSTALL_APK_METHOD_ID};
    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context, Object... paras) {

    }

    @Override
    public void extendFunc(String methodId, JSONObject object, SdkBase sdkBase, Context context) {
        if (INSTALL_APK_METHOD_ID.equals(methodId)) {
            try {
                String apkPath = object.optString(APK_PATH);
                boolean launchInstaller = installApk(context, apkPath);
                // The reply replaces the request, so fields the caller sent are not echoed back; a
                // false launchInstaller still carries SUCCESS.
                object = new JSONObject();
                object.put(METHOD_ID, methodId);
                object.put(LAUNCH_INSTALLER, launchInstaller);
                ExtendCode.formatResult(object, ExtendCode.SUCCESS);
                sdkBase.extendFuncCall(object.toString());
            } catch (Exception e) {
                try {
                    // Any exception above is answered with UNKNOWN_ERROR; if even that reply
                    // fails, the error is only logged.
                    object = new JSONObject();
                    object.put(METHOD_ID, methodId);
                    ExtendCode.formatResult(object, ExtendCode.UNKNOWN_ERROR);
                    sdkBase.extendFuncCall(object.toString());
                } catch (Exception e2) {
                    UniSdkUtils.d(TAG, "Exception ignore: " + e2.getMessage());
                }
                if (UniSdkUtils.isDebug) {
                    e.printStackTrace();
                }
                UniSdkUtils.e(TAG, "extendFunc -> e: " + e.getMessage());
            }
        }
    }

    /**
     * Returns true only when an installer activity was started. A missing or empty path, a
     * nonexistent file, no matching activity or any exception gives false. It does not wait for or
     * report the install outcome.
     */
    private boolean installApk(Context context, String apkPath) {
        try {
            UniSdkUtils.d(TAG, "installApk -> apkPath: " + apkPath);
            if (TextUtils.isEmpty(apkPath)) {
                return false;
            }
            File apkFile = new File(apkPath);
            if (!apkFile.exists()) {
                return false;
            }
            try {
                // Example: "/sdcard/dl/a.apk" gives directory "/sdcard/dl". A path with no
                // separator makes substring throw, which is logged and skipped.
                String path = apkPath.substring(0, apkPath.lastIndexOf(File.separator));
                File dir = new File(path);
                // The directory is made readable and searchable by everyone, and below the file is
                // made readable by everyone, so another app can read the APK through a path-based
                // URI. Failures here do not stop the install attempt.
                dir.setReadable(true, false);
                dir.setExecutable(true, false);
            } catch (Exception e) {
                if (UniSdkUtils.isDebug) {
                    e.printStackTrace();
                }
                UniSdkUtils.e(TAG, "installApk -> ex: " + e.getMessage());
            }
            try {
                apkFile.setReadable(true, false);
            } catch (Exception e) {
                if (UniSdkUtils.isDebug) {
                    e.printStackTrace();
                }
                UniSdkUtils.e(TAG, "installApk -> ex1: " + e.getMessage());
            }
            Intent launch = new Intent(Intent.ACTION_VIEW);
            try {
                Uri apkUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces all flags, so it must come before the addFlags(NEW_TASK)
                    // below or that flag would be lost. The grant lets the installer read the
                    // content URI.
                    launch.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match a declared FileProvider whose paths cover this
                    // file; otherwise getUriForFile throws and the method returns false.
                    apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".extend.InstallApkProvider", apkFile);
                } else {
                    apkUri = Uri.fromFile(apkFile);
                }
                UniSdkUtils.d(TAG, "installApk -> uri: " + apkUri);
                launch.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // Checked first so that a device with no activity for the APK MIME type returns
                // false rather than attempting a start.
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(launch, 0);
                if (resolveInfos.size() > 0) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HookManager.startActivity(context, launch);
                    return true;
                }
                UniSdkUtils.d(TAG, "installApk -> no installer available");
            } catch (Exception e) {
                if (UniSdkUtils.isDebug) {
                    e.printStackTrace();
                }
                UniSdkUtils.e(TAG, "installApk -> ex2: " + e.getMessage());
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "installApk -> e: " + e.getMessage());
        }
        return false;
    }

    /**
     * Empty FileProvider subclass that gives a separate class name to declare as a provider; all
     * behavior is inherited.
     */
    public static class InstallApkProvider extends FileProvider {

    }
}
