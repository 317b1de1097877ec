/*
 * Opens the system package installer for an APK file on disk. It first runs chmod to set the
 * parent directory to 755 and the file to 644; if either command fails it logs and carries on. It
 * then builds an ACTION_VIEW intent with the APK MIME type. On API 24 and later the file is
 * exposed through UfJlFileProvider with a read grant, and on older versions a plain file URI is
 * used. The activity is started through HookManager only if some activity can handle the intent.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.File;
import java.io.IOException;

public class ApkInstaller {
    private final static String TAG = "ApkInstaller";

    public static void installApk(Context context, String targetApkPath){
        Log.i(TAG, "install APK: " + targetApkPath);
        File file = new File(targetApkPath);
        if(!file.exists()){
            Log.e(TAG, "targetApkPath not exist: " + targetApkPath);
            return;
        }

        try {
            if (!TextUtils.isEmpty(targetApkPath)) {
                // Takes the directory part of the path, so "/data/x/a.apk" gives "/data/x".
                // waitFor makes each chmod finish before the next step starts.
                String targetApkFileDir = targetApkPath.substring(0, targetApkPath.lastIndexOf(File.separator));
                String chmodTargetApkDir = "chmod 755 " + targetApkFileDir;
                Runtime.getRuntime().exec(chmodTargetApkDir).waitFor();
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(targetApkPath)) {
                String chmodTargetApkFile = "chmod 644 " + targetApkPath;
                Runtime.getRuntime().exec(chmodTargetApkFile).waitFor();
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = UfJlFileProvider.getUriForFile(context, context.getPackageName() + ".ufjl.fileprovider", file);  //在AndroidManifest中的android:authorities值
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            // Returns quietly when no activity resolves the intent, instead of letting the start
            // fail with ActivityNotFoundException.
            if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                return;
            }

            // Required because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HookManager.startActivity(context, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
