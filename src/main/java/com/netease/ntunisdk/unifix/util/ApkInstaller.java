/*
 * Installs a downloaded APK through the system package installer and can ask the user to allow
 * installs from unknown sources. installApk reads the archive's version code, records it as
 * "overlay_install_version_code" in the unifix directory, then loosens file permissions and fires
 * an ACTION_VIEW intent for the APK. showApplyPermissionDialog shows a tip dialog whose choice
 * goes to handleDialogChoice, which either opens the unknown-sources settings screen or handles
 * cancel. Cancel behaviour depends on the forced_installation and is_overlay_update properties
 * held in ShareFunc.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;

import java.io.File;
import java.io.IOException;

public final class ApkInstaller {
    private static final String LOG_TAG = "HandlerApkUtils";
    /**
     * Request code for the unknown-sources settings screen.
     */
    public static final int UNKNOWN_SOURCES_REQUEST_CODE = Math.abs(LOG_TAG.hashCode()) & 0x0000FFFF;
    /**
     * 显示申请安装权限的弹窗。
     */
    private static void showApplyPermissionDialog(final Activity activity) {
        Logger2.logInfo(LOG_TAG, "showApplyPermissionDialog");
        //消息框标题
        String dialogTip = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
        //消息框确认按钮
        String dialogPositiveConfirm = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_confirm");
        // Cancel exits the app when either forced_installation or is_overlay_update is 1;
        // otherwise it only dismisses and the game continues.
        boolean isExit = false;
        if (ShareFunc.getPropInt("forced_installation", 0) == 1 ||
                ShareFunc.getPropInt("is_overlay_update", 0) == 1) {
            isExit = true;
        }
        //消息框退出按钮
        String dialogCancelExit = ResourceUtil.getString(activity, isExit ? "unifix_alert_dialog_cancel_exit" : "unifix_alert_dialog_cancel_cancel");
        //消息框信息
        String dialogInfoApplyPermissionReason = ResourceUtil.getString(activity, "unifix_alert_dialog_info_apply_permission_reason");
        String apply_permission_reason = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_INFO_APPLY_PERMISSION_REASON");
        // The configured reason replaces the bundled string only when it is non-empty and
        // is_unifix_default_update is explicitly 0; the default of 1 keeps the bundled text.
        if (!TextUtils.isEmpty(apply_permission_reason) &&
                ShareFunc.getPropInt("is_unifix_default_update", 1) == 0) {
            dialogInfoApplyPermissionReason = apply_permission_reason;
        }
        ReflectTipDialog.TipData data = new ReflectTipDialog.TipData();
        data.title = dialogTip;
        data.content = dialogInfoApplyPermissionReason;
        data.mainString = dialogPositiveConfirm;
        data.secondaryString = dialogCancelExit;
        // Copied into a final local so the lambda can capture it.
        final boolean exitOnCancel = isExit;
        new ReflectTipDialog(activity, data, confirm -> handleDialogChoice(activity, exitOnCancel, confirm)).show();
    }

    /**
     * 安装 apk
     */
    public static void installApk(final Activity activity, String filePath) {
        // Stays 0 when the archive cannot be parsed, so 0 is what gets recorded.
        long versionCode = 0;
        //获取下载的 apk 版本
        PackageInfo downloadInfo = activity.getPackageManager().getPackageArchiveInfo(filePath, 0);
        if (downloadInfo != null) {
            // Before API 28 only the int versionCode field exists; from API 28 the long code is
            // cast to int, so values beyond int range are truncated before being widened back to
            // long.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                versionCode = downloadInfo.versionCode;
            }else{
                versionCode = (int) downloadInfo.getLongVersionCode();
            }
        }
        // Written before any install checks, so the value is stored even if the install intent is
        // never launched.
        FileUtils.writeUnifixOtherInfo(UniFixUtils.getDir(activity),
                "overlay_install_version_code",
                Long.valueOf(versionCode));

        installApkUnchecked(activity, filePath);
    }
    private static void handleDialogChoice(Activity activity, boolean isExit, boolean confirm) {
        if (confirm) {
            openUnknownSourcesSettings(activity);
        } else {
            if (isExit) {
                UniFixBase.getInstance().exitApp(activity);
            } else {//可继续游戏
                // Resetting IS_EXECUTE_QUERY_UPDATE to 0 lets play continue without installing.
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            }
        }
    }

    private static void openUnknownSourcesSettings(Activity activity) {
        // The package: URI opens the setting for this app only; the result returns to the activity
        // under UNKNOWN_SOURCES_REQUEST_CODE.
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent installPermissionIntent =
                new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        HookManager.startActivityForResult(activity, installPermissionIntent, UNKNOWN_SOURCES_REQUEST_CODE);
    }

    private static void installApkUnchecked(Activity activity, String filePath) {
        Logger2.logInfo(LOG_TAG, "realInstall");
        Logger2.logInfo(LOG_TAG, "installApk: " + filePath);
        try {
            // The parent directory gets 755 and the APK 644 so another process can read it;
            // failures are only printed and installation goes on.
            String command = "chmod 755 " +
                    filePath.substring(0, filePath.lastIndexOf(File.separator));
            Process process = Runtime.getRuntime().exec(command);
            process.waitFor();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        try {
            String command = "chmod 644 " + filePath;
            Process process = Runtime.getRuntime().exec(command);
            process.waitFor();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        File file = new File(filePath);
        // A missing file ends the call after a log line, with no intent sent.
        if (!file.exists()) {
            Logger2.logInfo(LOG_TAG, "installApk: " + filePath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, which is why NEW_TASK is later added with addFlags
                // rather than set.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".unifix.fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Starting only when some activity resolves the intent avoids
            // ActivityNotFoundException; otherwise nothing happens.
            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HookManager.startActivity(activity, intent);
            }
        } catch (Throwable e) {
            // Throwable also covers FileProvider rejecting a file outside its configured paths;
            // errors are logged, not rethrown.
            e.printStackTrace();
            Logger2.logWarning(LOG_TAG, "installApk Throwable : " + e.getMessage());
        }
    }

    static final class PlaceholderHolder {
        public PlaceholderHolder() {
        }
    }
}
