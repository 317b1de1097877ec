/*
 * Runs an app update flow: it checks a remote service, shows prompts, then downloads, patches,
 * verifies and installs a new APK or native library fix. init binds the first activity and derives
 * a device id. It starts the static UniFixHandlerThread and queues the first-time report and, in
 * background mode, the update query. initWorkerThread builds the endpoint URLs and posts
 * MSG_QUERY_UPDATE to the worker handler. Results come back as messages to UIHandler on the main
 * looper, which picks dialogs, downloads, patching, md5 matching, splitting, so fixing or overlay
 * install. Stages share state through ShareFunc props, with IS_EXECUTE_QUERY_UPDATE as the busy
 * flag, and through info files in the working directory; quit tears everything down.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dev.storagespeed.Tester;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.cps.CpsChannelHelper;
import com.netease.ntunisdk.unifix.impl.NetCallbackController;
import com.netease.ntunisdk.unifix.impl.NetworkCallbackHelper;
import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;
import com.netease.ntunisdk.unifix.listener.CheckBoxListener;
import com.netease.ntunisdk.unifix.listener.UFPatchEventListener;
import com.netease.ntunisdk.unifix.listener.UFVersionChangeListener;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix.util.ApkDownloader;
import com.netease.ntunisdk.unifix.util.ApkInstaller;
import com.netease.ntunisdk.unifix.util.ApkSizeUtil;
import com.netease.ntunisdk.unifix.util.DownloadSizeChecker;
import com.netease.ntunisdk.unifix.util.EbChecker;
import com.netease.ntunisdk.unifix.util.ExitReportUtil;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.ReflectTipDialog;
import com.netease.ntunisdk.unifix.util.ResourceUtil;
import com.netease.ntunisdk.unifix.util.SoFixUpdater;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.StepProgressReporter;
import com.netease.ntunisdk.unifix.util.TipDialogUtil;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix.util.VersionController;
import com.netease.ntunisdk.unifix.view.NotificationUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;
import com.netease.ntunisdk.unifix.util.CallbackUpdateInfo;
import com.netease.ntunisdk.unifix.impl.NetworkCallbackImpl;

/**
 * Singleton that holds the bound activity, the listeners and the silent-query state. getInstance
 * creates it on first use, and quit() nulls it so the next getInstance starts from a fresh object
 * whose initialized flag is false. The handler thread and the activity class fields are static, so
 * they outlive any one instance until quit() clears them.
 */
public class UniFixBase {
    public static final String UNIFIX_VERSION = "1.5.4";
    private static final String TAG = "UniFixBase";
    /**
     * Set from the first activity bound in setContext and cleared in quit(); it stays null until
     * init or getVersionChangeCode has bound an activity.
     */
    public static Class activityClass;
    public static String activityClassName;
    private static UniFixBase instance;
    /**
     * Shared by UniFixBase and UIHandler. Each UIHandler stage that hands work back to the worker
     * (patch, match, split) fetches the instance again if this is null and calls start() and
     * setWorkerHandler() before posting, so the pipeline still proceeds after quit() has cleared
     * it.
     */
    public static UniFixHandlerThread mUniFixHandlerThread;

    /**
     * Holds the version code recorded in unifixApplication.info, or the installed app's version
     * when no record exists. compareVersionInfo fills it together with currentVersionCode, and
     * init passes both to UFVersionChangeListener.result.
     */
    private int versionCode;
    public UFPatchEventListener eventListener;
    private int currentVersionCode;
    private UniFixUpdateStateListener updateStateListener;
    /**
     * Copied from isInnerCall in unifixCustomUpdate. While true, notifyUpdateFinish and
     * UIHandler.notifyUpdateState drop every listener callback, and handleQueryFinish stores the
     * query result in pendingMessage instead of acting on it.
     */
    private boolean silentUpdate;
    /**
     * Copy of a query result message taken during a silent query. The next initWorkerThread
     * forwards it to the UI handler instead of querying again, and recycles and clears it only
     * when forwarding succeeds.
     */
    private Message pendingMessage;
    /**
     * Weak reference to the SDK instance from setSdkInst. During a silent query, handleQueryFinish
     * passes its referent to CallbackUpdateInfo.reportUpdateInfo.
     */
    private WeakReference<SdkBase> sdkRef;

    public UIHandler mUIHandler = null;
    private WeakReference<Activity> activityRef = null;
    /**
     * Becomes true only at the end of the one-time block in init. After that, getVersionChangeCode
     * returns -1 and unifixCustomUpdate is accepted; quit() does not reset it, but quit() discards
     * this instance.
     */
    private boolean initialized = false;
    /**
     * Allows the forced-update prompt in handleQueryResult only once per launch. It is cleared
     * there at the end of most result paths and in the pre-download branches.
     */
    public boolean isAppLaunchStatus = true;
    /**
     * Marks that setIsDebug ran. If it is still false when init reaches its one-time block, init
     * switches Logger2 debug output off.
     */
    public boolean isCallDebug = false;

    /**
     * Written and read through synchronized accessors, and also volatile, so a tag set by
     * unifixCustomUpdate on one thread is visible to readers on any other.
     */
    private volatile String updateStateTag = null;

    private UniFixBase() {
    }

    /**
     * 比较配置信息中的版本号
     *
     * @param dir
     * @return 0 表示 未检测到版本，或者版本无变化 1 表示versionCode变大 2 表示versionCode重置
     */
    private int compareVersionInfo(String dir) {
        // Builds the record path inside dir. When getVersionChangeCode passes an empty dir after a
        // reset, the record is looked up outside the working directory and is most likely absent,
        // so 0 is returned.
        String unifixApplicationInfo = dir + File.separator + "unifixApplication.info";

        String applicationInfo = VerifyInfoUtils.readFileInfo(unifixApplicationInfo);
        // Both fields start as the installed app's version code, so a missing record or missing
        // JSON leaves them equal and the result is 0.
        versionCode = UniFixUtils.getAppVersionCode(activityRef.get());
        currentVersionCode = versionCode;
        if (TextUtils.isEmpty(applicationInfo)) {
            return 0;
        }

        String json = VerifyInfoUtils.getStringAttribute("unifix_patch_and_hotfix_event", applicationInfo, "");
        if (TextUtils.isEmpty(json)) {
            return 0;
        }

        try {
            JSONObject obj = new JSONObject(json);
            // The recorded value comes from the JSON stored by firstTimeReport. The current value
            // comes from the version_code prop, and when that is unset (-1) it comes from the APK
            // config through PostRequestHelper.
            versionCode = obj.optInt("versionCode");
            currentVersionCode = ShareFunc.getPropInt("version_code", -1);

            if (currentVersionCode == -1) {
                String configInfo = VerifyInfoUtils.getApkConfigInfo(activityRef.get());
                currentVersionCode = PostRequestHelper.getInstance().getPresentVersionCode(configInfo, activityRef.get());
            }

            // Equal codes mean no change. Any parse or lookup failure also yields 0, so callers
            // cannot tell "no record" apart from "unreadable record".
            if (currentVersionCode == versionCode) {
                return 0;
            }
        } catch (Exception e) {
            Logger2.logWarning(TAG, "" + e.getMessage());
            return 0;
        }

        // Worked example: recorded 100 and current 105 returns 1, meaning the code grew. Recorded
        // 100 and current 90 returns 2, meaning the code went back.
        if (currentVersionCode > versionCode) {
            return 1;
        }
        return 2;
    }

    /**
     * Builds the endpoint base from the UNIFIX_PROJECT and UNIFIX_CHANNEL_ID meta-data. The host
     * is picked by EbChecker.ebEnabled, and the path always ends with a slash so callers can
     * append "report", "uniconfig" or "latest_version".
     */
    private String buildApiBaseUrl(Context ctx) {
        String project = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_PROJECT");
        String channelId = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_CHANNEL_ID");

        StringBuilder sbUrl = new StringBuilder();
        if (EbChecker.ebEnabled) {
            sbUrl.append("https://update-global.example");
        } else {
            sbUrl.append("https://update.example");
        }
        sbUrl.append("/api/v1/project/").append(project).append("/channel/").append(channelId).append("/");

        String defaultUrl = sbUrl.toString();
        // The default URL is built first, but with no bound activity the method returns an empty
        // string, so callers receive only the endpoint suffix.
        if (activityRef == null) {
            return "";
        }
        // An asset named unifix_debug_info whose text starts with "http" replaces the host while
        // the same project and channel path is kept. Any other content, or a missing asset (read
        // as ""), keeps the default.
        String debugInfoDomain = readAssetText(activityRef.get(), "unifix_debug_info");
        return debugInfoDomain.startsWith("http") ? debugInfoDomain + "/api/v1/project/" + project + "/channel/" + channelId + "/" : defaultUrl;
    }

    /**
     * Read text content from an asset file.
     *
     * @param ctx Context
     * @param fileName file name
     * @return file content text
     */
    private static String readAssetText(Context ctx, String fileName) {
        // Returns "" for a null context and for any read failure, so callers can test the result
        // with startsWith without a null check. The stream is closed in finally on every path.
        if (ctx == null) {
            return "";
        }

        InputStream in = null;
        try {
            in = ctx.getAssets().open(fileName);

            // The buffer is sized from available() and filled by one read call, and the bytes are
            // decoded with the platform default charset.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);

            return new String(buffer);
        } catch (Exception e) {
            Logger2.logWarning(TAG, "" + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger2.logWarning(TAG, "" + e.getMessage());
                }
            }
        }
    }

    /**
     * Test-and-set on the IS_EXECUTE_QUERY_UPDATE prop: a query starts only when the flag is 0,
     * and the flag is set to 1 before initWorkerThread runs, so overlapping triggers start one
     * query. The UI paths that end a flow reset it to 0.
     */
    private void startQueryUpdateIfIdle() {
        if (ShareFunc.getPropInt("IS_EXECUTE_QUERY_UPDATE", 0) == 0) {
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);
            initWorkerThread();
        }
    }

    /**
     * Every end-of-flow notification from UniFixBase goes through here. Silent queries suppress
     * it, and a null listener makes it a no-op.
     */
    private void notifyUpdateFinish(int state, String msg) {
        if (silentUpdate) {
            return;
        }
        UniFixUpdateStateListener listener = updateStateListener;
        if (listener != null) {
            listener.onUniFixUpdateFinish(state, msg);
        }
    }

    private void setContext(Activity activity) {
        // Only the first non-null activity is kept; later calls, even with another activity, only
        // log. quit() clears the reference, so the next init binds again. activityClass and activityClassName
        // record the class of that first activity.
        if (activity != null && activityRef == null) {
            activityRef = new WeakReference<>(activity);
            activityClass = activityRef.get().getClass();
            activityClassName = activityClass.getName();
            ModulesManager.getInst().init(activity);
            Tester.preCheck(activity);
            return;
        }
        Logger2.logInfo(TAG, "setContext: context instance is not null");
    }

    /**
     * Negative button of the TipDialogUtil shown by handlerOverlayInstallApkForce outside
     * UniFixPatchActivity; declining a forced install ends the process.
     */
    private void onExitDialogConfirm(Activity activity, DialogInterface dialog, int which) {
        exitApp(activity);
    }

    /**
     * Status 2 is written to the info file and to the prop before the installer starts. If the
     * user comes back without installing, unifixOnResume sees status 2 and can prompt again.
     */
    private void onOverlayInstallConfirm(String dir, Activity activity, DialogInterface dialog, int which) {
        FileUtils.writeUnifixOtherInfo(dir, "overlay_install_status", 2);
        ShareFunc.setPropInt("overlay_install_status", 2);
        ApkInstaller.installApk(activity, UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
        notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED, null);
    }

    /**
     * Result of the ReflectTipDialog inside UniFixPatchActivity. True installs exactly as the
     * confirm button does. False only finishes the patch activity when unforcedUpdateInstantly is
     * 1, and otherwise exits the process.
     */
    private void onOverlayInstallResult(String dir, Activity activity, boolean result) {
        if (result) {
            FileUtils.writeUnifixOtherInfo(dir, "overlay_install_status", 2);
            ShareFunc.setPropInt("overlay_install_status", 2);
            ApkInstaller.installApk(activity, UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED, null);
            return;
        }
        if (UniFixPatchActivity.unforcedUpdateInstantly == 1) {
            activity.finish();
            return;
        }
        exitApp(activity);
    }

    /**
     * Failure bookkeeping used by patchAndMatchFail. In full-APK mode (download_full_apk_flag 1)
     * it records status 4 and sends reports 4 and 7 with new_full_apk_version_code. Otherwise it
     * records status 2 and sends reports 2 and 7 with new_apk_version_code.
     */
    protected static void postAndWriteOtherInfo(String dir, Context context) {
        Logger2.logInfo(TAG, "postAndWriteOtherInfo: ");
        try {
            if (ShareFunc.getPropInt("download_full_apk_flag", 0) == 1) {
                int newApkVersionCode = ShareFunc.getPropInt("new_full_apk_version_code", 0);
                Logger2.logDebug(TAG, "postAndWriteOtherInfo: newApkVersionCode: " + newApkVersionCode);
                FileUtils.writeUnifixOtherInfo(dir, "record_unifix_status", 4);
                PostRequestHelper.getInstance()
                        .sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 4, newApkVersionCode);
                PostRequestHelper.getInstance()
                        .sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 7, newApkVersionCode);
            } else {
                FileUtils.writeUnifixOtherInfo(dir, "record_unifix_status", 2);
                PostRequestHelper.getInstance()
                        .sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 2,
                                ShareFunc.getPropInt("new_apk_version_code", 0));
                PostRequestHelper.getInstance()
                        .sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 7,
                                ShareFunc.getPropInt("new_apk_version_code", 0));
            }
        } catch (Exception e) {
            // Report errors are only printed, so the md5, name and signature fields below are
            // copied from props into the other-info file even when reporting fails.
            e.printStackTrace();
        }
        FileUtils.writeUnifixOtherInfo(dir, "diff_md5", ShareFunc.getPropStr("diff_md5", ""));
        FileUtils.writeUnifixOtherInfo(dir, "diff_name", ShareFunc.getPropStr("diff_name", ""));
        FileUtils.writeUnifixOtherInfo(dir, "diff_size", ShareFunc.getPropInt("diff_size", 0));
        FileUtils.writeUnifixOtherInfo(dir, "new_apk_md5", ShareFunc.getPropStr("new_apk_md5", ""));
        FileUtils.writeUnifixOtherInfo(dir, "old_apk_md5", ShareFunc.getPropStr("old_apk_md5", ""));
        FileUtils.writeUnifixOtherInfo(dir, "sign_md5", ShareFunc.getPropStr("sign_md5", ""));
        FileUtils.writeUnifixOtherInfo(dir, "sign_sha1", ShareFunc.getPropStr("sign_sha1", ""));
    }

    /**
     * Each of the three build*Url helpers appends its endpoint to the base and caches the result
     * in a prop. Code that has no Context-derived URL at hand, such as postAndWriteOtherInfo and
     * the dialog callbacks that read post_url_path, reuses the cached value.
     */
    private String buildReportUrl(Context ctx) {
        String url = buildApiBaseUrl(ctx) + "report";
        ShareFunc.setPropStr("post_url_path", url);
        return url;
    }

    private String buildConfigUrl(Context ctx) {
        String url = buildApiBaseUrl(ctx) + "uniconfig";
        ShareFunc.setPropStr("get_config_url_path", url);
        return url;
    }

    /**
     * initWorkerThread calls this only to store get_uncontrollable_url_path; the returned value is
     * not used there.
     */
    private String buildLatestVersionUrl(Context ctx) {
        String url = buildApiBaseUrl(ctx) + "latest_version";
        ShareFunc.setPropStr("get_uncontrollable_url_path", url);
        return url;
    }

    /**
     * Creates the singleton on the first call, and again after quit() has set instance to null.
     */
    public static UniFixBase getInstance() {
        if (instance == null) {
            instance = new UniFixBase();
        }
        return instance;
    }

    /**
     * From UniFixPatchActivity it finishes that activity and the originally bound activity before
     * System.exit(0). From any other activity it calls System.exit(0) directly without finishing
     * anything.
     */
    public void exitApp(Activity context) {
        Logger2.logInfo(TAG, "context : " + context);

        if (context instanceof UniFixPatchActivity) {
            context.finish();
            if (activityRef != null) {
                Logger2.logInfo(TAG, "exitApp : " + context);
                activityRef.get().finish();
            }
            System.exit(0);
            return;
        }
        System.exit(0);
    }

    /**
     * Reached from the worker thread: init queues MSG_FIRST_TIME_REPORT carrying this instance. It
     * sends report type 3 to a freshly built report URL, then records the patch event JSON that
     * compareVersionInfo reads on a later launch.
     */
    public void firstTimeReport() {
        if (activityRef.get() == null) {
            return;
        }
        Logger2.logInfo(TAG, "firstTimeReport -> " + Thread.currentThread().getName());
        Context ctx = activityRef.get();
        PostRequestHelper.getInstance().doSendPostRequest(ctx, buildReportUrl(ctx), 3, 0, true, -1);
        FileUtils.writeUnifixApplicationInfo(UniFixUtils.getDir(ctx), "unifix_patch_and_hotfix_event", UniFixUtils.callbackRecordStr(0, true));
    }

    /**
     * Describes a pending native library fix, renaming full_fix_apk_* to base_* and compatible to
     * is_compatible. It returns null when there is no activity or config, when so_fix_flag is not
     * 1, when a required key is missing, or when the fix is not newer.
     */
    public JSONObject getSoFixInfo(int versionCode) {
        if (activityRef.get() == null) {
            return null;
        }
        JSONObject result = new JSONObject();

        JSONObject soFixInfo = SoFixUtils.getSoConfigContent(activityRef.get());

        if (soFixInfo != null && soFixInfo.optInt("so_fix_flag") == 1) {
            try {
                int soVersionCode = soFixInfo.getInt("so_version_code");
                // Only a strictly newer fix is reported. For example, so_version_code 12 against
                // versionCode 10 returns the object, while 12 against 12 returns null.
                if (soVersionCode <= versionCode) {
                    return null;
                }

                String soVersionName = soFixInfo.getString("so_version_name");
                int fullFixApkVersionCode = soFixInfo.getInt("full_fix_apk_version_code");
                String fullFixApkVersionName = soFixInfo.getString("full_fix_apk_version_name");
                boolean compatible = soFixInfo.getBoolean("compatible");

                result.put("so_version_code", soVersionCode);
                result.put("so_version_name", soVersionName);
                result.put("base_version_code", fullFixApkVersionCode);
                result.put("base_version_name", fullFixApkVersionName);
                result.put("is_compatible", compatible);

                return result;
            } catch (JSONException e) {
                Logger2.logError(TAG, "getSoFixInfo Exception: " + e.getMessage());
                return null;
            }
        }

        return null;
    }

    public synchronized String getUniFixUpdateStateTag() {
        return updateStateTag;
    }

    /**
     * Returns -1 once init has completed, so version changes are reported only during the first
     * init, which calls this before setting initialized. After a reset the directory stays empty
     * and compareVersionInfo finds no record.
     */
    public int getVersionChangeCode(Activity activity) {
        if (initialized) {
            return -1;
        }

        setContext(activity);
        String dir = "";
        if (!VersionController.isReset(activity)) {
            dir = UniFixUtils.getDir(activityRef.get());
        }

        return compareVersionInfo(dir);
    }

    /**
     * Forced overlay-install prompt, used for query code 14 and when the user returns from the
     * installer or settings without installing. It first persists status 1 with the APK name and
     * md5s, so the state survives a restart. Button texts fall back from props to resources.
     */
    public void handlerOverlayInstallApkForce(final String dir, final Activity activity) {
        FileUtils.writeUnifixOtherInfo(dir, "overlay_install_status", 1);
        FileUtils.writeUnifixOtherInfo(dir, "new_apk_name", ShareFunc.getPropStr("new_apk_name", ""));
        FileUtils.writeUnifixOtherInfo(dir, "new_apk_md5", ShareFunc.getPropStr("new_apk_md5", ""));
        FileUtils.writeUnifixOtherInfo(dir, "new_apk_md5_hex", ShareFunc.getPropStr("new_apk_md5_hex", ""));
        FileUtils.writeUnifixOtherInfo(dir, "overlay_update_optional", ShareFunc.getPropInt("overlay_update_optional", 0));

        String title = ResourceUtil.getString(activity, "unifix_alert_dialog_tips");
        String confirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_EXECUTE");
        if (TextUtils.isEmpty(confirmText)) {
            confirmText = ResourceUtil.getString(activity, "unifix_alert_dialog_positive_confirm");
        }

        String defaultInfo = ResourceUtil.getString(activity, "unifix_alert_dialog_info_overlay_install_after_update");
        String dialogInfo = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_INFO_OVERLAY_INSTALL_AFTER_UPDATE");
        // 自定义文案只在非默认更新模式下生效
        if (TextUtils.isEmpty(dialogInfo) || ShareFunc.getPropInt("is_unifix_default_update", 1) != 0) {
            dialogInfo = defaultInfo;
        }

        String cancelText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_FORCE_CANCEL");
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_exit");
        }

        // Inside UniFixPatchActivity a ReflectTipDialog with a boolean result is used; anywhere
        // else a TipDialogUtil is used, whose negative button exits.
        if (activity instanceof UniFixPatchActivity) {
            ReflectTipDialog.TipData tipData = new ReflectTipDialog.TipData();
            tipData.title = title;
            tipData.content = dialogInfo;
            tipData.mainString = confirmText;
            tipData.secondaryString = cancelText;
            // For instant unforced updates the secondary button reads as a plain cancel, because
            // onOverlayInstallResult then only finishes the patch activity instead of exiting.
            if (UniFixPatchActivity.unforcedUpdateInstantly == 1) {
                tipData.secondaryString = ResourceUtil.getString(activity, "unifix_alert_dialog_cancel_cancel");
            }

            new ReflectTipDialog(activity, tipData, result -> onOverlayInstallResult(dir, activity, result)).show();
            return;
        }

        new TipDialogUtil(
                activity,
                (dialog, which) -> onOverlayInstallConfirm(dir, activity, dialog, which),
                (dialog, which) -> onExitDialogConfirm(activity, dialog, which)
        ).show(title, dialogInfo, confirmText, cancelText, null);
    }

    /**
     * Entry point that can be called repeatedly. Device id, listener and version-change handling
     * run on every call. Thread start, prop reset, first report, auto query and network callback
     * registration run only while initialized is false. Any exception is printed and swallowed,
     * leaving initialized false.
     */
    public void init(Activity activity, boolean backgroundFlag,
                     UFPatchEventListener listener,
                     UFVersionChangeListener versionListener, UniFixUpdateStateListener stateListener) {
        try {
            Logger2.logInfo(TAG, "begin init ... ");
            // Clears base_apk_path on every init, using the passed activity even before setContext
            // runs.
            FileUtils.writeUnifixApplicationInfo(UniFixUtils.getDir(activity), "base_apk_path", "");
            setContext(activity);

            // The listener is stored both here and in UniFixPatchActivity's static field, so both
            // the dialogs and the patch activity report to the same listener.
            updateStateListener = stateListener;
            UniFixPatchActivity.updateStateListener = stateListener;

            // Checks the activity held by setContext, which is the first one ever bound and may
            // differ from the argument.
            if (activityRef.get() == null) {
                Logger2.logWarning(TAG, "context instance is null");
                return;
            }

            ModulesManager.getInst().init(activityRef.get());
            String deviceId = UniFixUtils.getAndroidId(activityRef.get());
            Logger2.logInfo(TAG, "init device id : " + deviceId);
            String apkPackageName = UniFixUtils.getAppPackageName(activityRef.get());
            Logger2.logInfo(TAG, "init package name : " + apkPackageName);
            // The internal device id is the md5 of the Android id, the package name and the debug
            // suffix concatenated. For example, the same device running a debug and a release
            // build gets two different ids when the suffix differs.
            String unifixDeviceId = DataInfoUtil.md5Str(deviceId + apkPackageName + UniFixUtils.getDebugSuffix(activityRef.get()));
            ShareFunc.setPropStr("unifix_device_id", unifixDeviceId);
            // The external file holds the raw Android id, not the hashed unifix_device_id.
            writeDeviceId2Device(activity, deviceId);
            Logger2.logInfo(TAG, "init unifix_device_id : " + unifixDeviceId);
            Log.i("unifix", "hide unifix_device_id : " + unifixDeviceId);

            // Below API 21 init stops after the device id work. The network callback registration
            // later in init needs API 21, and the rest of the flow is never started.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Logger2.logInfo(TAG, "sdk version is " + Build.VERSION.SDK_INT + ",too low");
                return;
            }

            if (listener != null) {
                eventListener = listener;
            }

            if (versionListener != null) {
                // Runs before initialized is set, so on the first init the listener receives 0, 1
                // or 2 together with the recorded and current codes; on later inits it receives
                // -1.
                versionListener.result(getVersionChangeCode(activity), versionCode, currentVersionCode);
            }

            // On a re-init the already running thread is handed the new state listener.
            if (mUniFixHandlerThread != null) {
                mUniFixHandlerThread.setUpdateStateListener(updateStateListener);
            }

            EbChecker.checkEb(activity.getApplicationContext());

            if (!initialized) {
                boolean isReset;
                if (activityRef.get() != null) {
                    isReset = VersionController.isReset(activityRef.get());
                    Logger2.logDebug(TAG, "init -> firstTimeReportFlag: " + isReset);
                } else {
                    isReset = false;
                }

                // Debug logging is switched off unless setIsDebug was called before this first
                // init.
                if (!isCallDebug) {
                    Logger2.setDebugEnabled(false);
                }

                // Resets the per-launch flags. is_unifix_default_update records the mode: 1 in
                // background mode, where unifixCustomUpdate is refused and custom dialog texts are
                // ignored, and 0 in custom mode, where both are allowed.
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                ShareFunc.setPropInt("IS_DOWNLOAD_STATUS", 0);
                ShareFunc.setPropInt("IS_APP_LAUNCH_STATUS", 0);
                ShareFunc.setPropInt("is_unifix_default_update", backgroundFlag ? 1 : 0);
                // The UIHandler is bound to the main looper and receives every worker result, so
                // it must exist before the thread below starts.
                mUIHandler = new UIHandler(activityRef.get(), this);
                mUIHandler.stateListener = stateListener;

                // The thread is created and started only once per process lifetime, or again after
                // quit(). The reset deletion is queued only at that moment, right after the worker
                // handler exists.
                if (mUniFixHandlerThread == null) {
                    mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                    UniFixHandlerThread.setUiHandler(mUIHandler);
                    mUniFixHandlerThread.start();
                    mUniFixHandlerThread.setWorkerHandler();
                    mUniFixHandlerThread.setUpdateStateListener(stateListener);

                    if (activityRef.get() != null && isReset) {
                        // The reset flag is cleared before the deletion message is queued, so a
                        // later init will not queue another deletion even if this one has not run
                        // yet.
                        if (!VersionController.setReset(activityRef.get(), false)) {
                            Logger2.logError(TAG, "init -> reset failed");
                        }
                        Message resetMessage = Message.obtain();
                        resetMessage.what = UniFixHandlerThread.MSG_DELETE_FILES;
                        resetMessage.obj = activityRef.get();
                        mUniFixHandlerThread.workerHandler.sendMessage(resetMessage);
                    }
                }

                // The first-time report is queued on every first init, after any reset deletion,
                // so it runs on the worker thread in that order.
                Message message = Message.obtain();
                message.what = UniFixHandlerThread.MSG_FIRST_TIME_REPORT;
                message.obj = this;
                mUniFixHandlerThread.workerHandler.sendMessage(message);

                boolean isWifi = UniFixUtils.isWifiState(activityRef.get().getApplicationContext());
                Logger2.logInfo(TAG, "init: isWifi = " + isWifi);
                // 0:wifi,1:other
                ShareFunc.setPropInt("net_type", isWifi ? 0 : 1);
                // Background mode starts the query at once, using the same test-and-set as
                // startQueryUpdateIfIdle; custom mode waits for unifixCustomUpdate.
                if (backgroundFlag && ShareFunc.getPropInt("IS_EXECUTE_QUERY_UPDATE", 0) == 0) {
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);
                    initWorkerThread();
                }

                // 网络状态变化监听
                if (activityRef.get() != null) {
                    // An empty NetworkRequest matches any network. The callback is kept in
                    // NetworkCallbackHelper so that quit() can unregister exactly this instance.
                    NetworkCallbackHelper callbackHelper = NetworkCallbackHelper.getInstance();
                    Context applicationContext = activityRef.get().getApplicationContext();
                    try {
                        Logger2.logInfo("NetworkCallbackHelper", "registerNetworkCallback");
                        callbackHelper.networkCallback = new NetworkCallbackImpl(applicationContext);
                        NetworkRequest request = new NetworkRequest.Builder().build();
                        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService("connectivity");
                        if (connectivityManager != null) {
                            connectivityManager.registerNetworkCallback(request, callbackHelper.networkCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only reached when nothing above threw, so a failed first init is retried in full
                // on the next call.
                initialized = true;
                return;
            }
            Logger2.logInfo(TAG, "init: already init");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts UPDATE_STARTED, makes sure the handler thread exists, then builds and caches the three
     * URLs and the working directory. It then either forwards a pending silent result or posts
     * MSG_QUERY_UPDATE. If nothing could be dispatched, UPDATE_FINISHED follows at once, so a
     * listener that saw the start also sees an end.
     */
    public void initWorkerThread() {
        Logger2.logInfo(TAG, "initWorkerThread...");

        notifyUpdateFinish(ShareCallbackCode.UPDATE_STARTED, null);

        if (mUniFixHandlerThread == null) {
            mUniFixHandlerThread = UniFixHandlerThread.getInstance();
            UniFixHandlerThread.setUiHandler(mUIHandler);
            mUniFixHandlerThread.start();
            mUniFixHandlerThread.setWorkerHandler();
        }

        // Both the reference and its referent are checked, because quit() nulls the reference and
        // the referent can be collected.
        if (activityRef == null || activityRef.get() == null) {
            Logger2.logError(TAG, "WeakReference is null / activity instance by WeakReference is null");
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED, null);
            return;
        }

        Context context = activityRef.get();

        String postUrlPath = buildReportUrl(context);
        String getUrlPath = buildConfigUrl(context);
        buildLatestVersionUrl(context);
        String directory = UniFixUtils.getDir(context);
        Logger2.logInfo(TAG, "initWorkerThread directory : " + directory);
        File filePatch = new File(directory);
        // The working directory is created before the query runs, because the worker and the
        // info-file writers expect it to exist.
        if (!filePatch.exists()) {
            filePatch.mkdirs();
        }
        ShareFunc.setPropStr("directory", directory);

        UniFixHandlerThread handlerThread = mUniFixHandlerThread;
        boolean isSuccessfullyQueryUpdate = false;
        if (handlerThread != null) {
            // A result kept from a silent query is replayed through the UI handler instead of
            // contacting the server again. When forwarding fails, the message is kept for the next
            // call and UPDATE_FINISHED is reported.
            if (pendingMessage != null) {
                // 转发静默查询时保留的结果
                isSuccessfullyQueryUpdate = UniFixHandlerThread.forwardToUi(pendingMessage);
                if (isSuccessfullyQueryUpdate) {
                    pendingMessage.recycle();
                    pendingMessage = null;
                }
            } else {
                String tag = "UniFixHandlerThread";
                if (context == null) {
                    Logger2.logError(tag, "queryUpdate: context is null");
                } else {
                    Logger2.logInfo(tag, "queryUpdate...postUrlPath | getUrlPath | " +
                            "directory | configInfoFileName : " + postUrlPath + " | " + getUrlPath + " | " +
                            directory);
                    // The worker receives the context as obj plus the report URL, the config URL
                    // and the directory in a Bundle. The latest-version URL travels only through
                    // its cached prop.
                    Message message = Message.obtain();
                    message.what = UniFixHandlerThread.MSG_QUERY_UPDATE;
                    message.obj = context;
                    Bundle bundle = new Bundle();
                    bundle.putString("postUrlPath", postUrlPath);
                    bundle.putString("getUrlPath", getUrlPath);
                    bundle.putString("directory", directory);
                    message.setData(bundle);

                    // With no worker handler yet, the query is not sent, and the flag stays false
                    // so the finish callback below fires.
                    if (handlerThread.workerHandler != null) {
                        handlerThread.workerHandler.sendMessage(message);
                        isSuccessfullyQueryUpdate = true;
                    } else {
                        Logger2.logError(tag, "queryUpdate: mWorkerHandler is null");
                    }
                }
            }
        }
        Logger2.logInfo(TAG, "initWorkerThread isSuccessfullyQueryUpdate : " + isSuccessfullyQueryUpdate);
        if (!isSuccessfullyQueryUpdate) {
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED, null);
        }
    }

    /**
     * Tears down in this order: props, handler thread, network callback, activity reference,
     * singleton, activity-count listener and static class fields. Afterwards getInstance returns a
     * new object and the next init binds an activity and starts a thread again.
     */
    public void quit() {
        Logger2.logInfo(TAG, "quit");
        ShareFunc.reset();
        if (mUniFixHandlerThread != null) {
            Logger2.logInfo(TAG, "quit mUniFixHandlerThread is not null");
            mUniFixHandlerThread.quit();
            mUniFixHandlerThread = null;
        }

        if (activityRef != null && activityRef.get() != null) {
            Logger2.logInfo(TAG, "quit context instance is not null");
            NetworkCallbackHelper callbackHelper = NetworkCallbackHelper.getInstance();
            Context applicationContext = activityRef.get().getApplicationContext();
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService("connectivity");
                // Unregistering is attempted only when a callback was stored by init; errors are
                // printed and the rest of quit still runs.
                if (connectivityManager != null && callbackHelper.networkCallback != null) {
                    Logger2.logInfo("NetworkCallbackHelper", "unregisterNetworkCallback");
                    connectivityManager.unregisterNetworkCallback(callbackHelper.networkCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            activityRef = null;
        }

        instance = null;

        UIHandler handler = mUIHandler;
        if (handler != null) {
            ActivityLifecycleListener.unregisterListener(handler.activityCountListener);
        }
        mUIHandler = null;
        activityClass = null;
        activityClassName = null;
    }

    /**
     * Sets debug output for both loggers and marks the call, so that a later first init does not
     * switch debug logging back off.
     */
    public void setIsDebug(boolean debug) {
        Logger2.setDebugEnabled(debug);
        LogUtil.setIsDebug(debug);
        isCallDebug = true;
    }

    public void setSdkInst(SdkBase inst) {
        sdkRef = new WeakReference<>(inst);
    }

    public synchronized void setUniFixUpdateStateTag(String tag) {
        this.updateStateTag = tag;
    }

    /**
     * Starts a query in custom mode. It is refused before init, refused in background mode
     * (is_unifix_default_update not 0), and refused while a query is flagged as running unless
     * isInnerCall. Both refusals report CUSTOM_UPDATE_ERROR with the tag appended after a
     * semicolon.
     */
    public void unifixCustomUpdate(String tag, boolean isInnerCall) {
        if (!initialized) {
            Logger2.logWarning(TAG, "must be init");
            // These error callbacks still use the silentUpdate value left by the previous call, so
            // they are dropped if that call was an inner one.
            notifyUpdateFinish(ShareCallbackCode.CUSTOM_UPDATE_ERROR, "UniFix must be init;" + tag);
            return;
        }

        if ((ShareFunc.getPropInt("IS_EXECUTE_QUERY_UPDATE", 0) != 0 && !isInnerCall)
                || ShareFunc.getPropInt("is_unifix_default_update", 1) != 0) {
            Logger2.logWarning(TAG, "In the process of updating");
            notifyUpdateFinish(ShareCallbackCode.CUSTOM_UPDATE_ERROR, "In the process of UniFix updating;" + tag);
            return;
        }

        // An inner call leaves the busy flag untouched and becomes a silent query whose result is
        // stored, not shown. For example, unifixCustomUpdate("a", true) fetches the info quietly,
        // and a later unifixCustomUpdate("b", false) replays the stored result with dialogs.
        if (!isInnerCall) {
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 1);
        }
        // silentUpdate is assigned before initWorkerThread, so a non-inner call turns silent mode
        // off before any stored result is forwarded and handled.
        silentUpdate = isInnerCall;
        setUniFixUpdateStateTag(tag);
        initWorkerThread();
    }

    /**
     * The runtime type of defaultValue picks the store. For example, unifixGetProp("k", 0) reads
     * the integer store, while unifixGetProp("k", "") reads the string store; any other type
     * returns null.
     */
    public Object unifixGetProp(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            return ShareFunc.getPropStr(key, (String) defaultValue);
        }
        if (defaultValue instanceof Integer) {
            return ShareFunc.getPropInt(key, (Integer) defaultValue);
        }
        Logger2.logWarning(TAG, "unifixGetProp : Unsupported type");
        return null;
    }

    public String unifixGetProp(String key) {
        return ShareFunc.getPropStr(key);
    }

    /**
     * Handles the return from the unknown-sources settings screen that ApkInstaller opens.
     * RESULT_OK records status 4 and installs. Any other result for that request records status 5
     * and either prompts again (forced, overlay, or instant unforced in the patch activity) or
     * releases the busy flag and finishes.
     */
    public void unifixOnActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
        Logger2.logInfo(TAG, "requestCode | resultCode : " + requestCode + " | " + resultCode);
        if (requestCode == ApkInstaller.UNKNOWN_SOURCES_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            FileUtils.writeUnifixOtherInfo(UniFixUtils.getDir(context), "overlay_install_status", 4);
            ApkInstaller.installApk(context, UniFixUtils.getNewApkDir(context) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED, null);
        } else if (requestCode == ApkInstaller.UNKNOWN_SOURCES_REQUEST_CODE && requestCode != Activity.RESULT_OK) {
            Logger2.logInfo(TAG, "unifixOnActivityResult...");
            FileUtils.writeUnifixOtherInfo(UniFixUtils.getDir(context), "overlay_install_status", 5);

            if (ShareFunc.getPropInt("forced_installation", 0) == 1 || ShareFunc.getPropInt("is_overlay_update", 0) == 1) {
                handlerOverlayInstallApkForce(UniFixUtils.getDir(context), context);
            } else {
                if (context instanceof UniFixPatchActivity && UniFixPatchActivity.unforcedUpdateInstantly == 1) {
                    handlerOverlayInstallApkForce(UniFixUtils.getDir(context), context);
                    return;
                }

                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED, null);
            }
        }
    }

    /**
     * Acts only when status 2 shows the installer was launched and the app is running again.
     * Forced or overlay updates that are not marked optional prompt again, as does an instant
     * unforced update in the patch activity; otherwise the flow ends and the busy flag is
     * released. Example: forced_installation 1 and overlay_update_optional 0 re-prompt.
     */
    public void unifixOnResume(Activity context) {
        Logger2.logInfo(TAG, "unifixOnResume...");
        if (ShareFunc.getPropInt("overlay_install_status", 0) == 2) {
            if (ShareFunc.getPropInt("forced_installation", 0) == 1 || ShareFunc.getPropInt("is_overlay_update", 0) == 1) {
                if (ShareFunc.getPropInt("overlay_update_optional", 0) != 1) {
                    handlerOverlayInstallApkForce(UniFixUtils.getDir(context), context);
                    return;
                }
            }

            if (context instanceof UniFixPatchActivity && UniFixPatchActivity.unforcedUpdateInstantly == 1) {
                handlerOverlayInstallApkForce(UniFixUtils.getDir(context), context);
                return;
            }

            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED, null);
        }
    }

    /**
     * Mirrors unifixGetProp: String and Integer values go to their stores, and other types are
     * logged and ignored.
     */
    public void unifixSetProp(String key, Object value) {
        if (value instanceof String) {
            ShareFunc.setPropStr(key, (String) value);
        } else if (value instanceof Integer) {
            ShareFunc.setPropInt(key, (Integer) value);
        } else {
            Logger2.logWarning(TAG, "unifixSetProp : Unsupported type");
        }
    }

    /**
     * Builds a JSON summary and caches each derived value in props, so later calls skip the
     * lookups. Only a JSONException is caught, which returns null. The so_fix_info entry appears
     * only when getSoFixInfo reports a fix newer than the version_code chosen here.
     */
    public String unifixVersionInfo() {
        try {
            Context context = activityRef.get();
            JSONObject versionInfo = new JSONObject();
            String systemLevel = ShareFunc.getPropStr("system_level");
            if (TextUtils.isEmpty(systemLevel)) {
                systemLevel = UniFixUtils.getSystemVersion();
                ShareFunc.setPropStr("system_level", systemLevel);
            }
            versionInfo.put("system_level", systemLevel);
            versionInfo.put("unifix_level", UNIFIX_VERSION);

            int baseVersionCode = ShareFunc.getPropInt("base_version_code", -1);
            if (baseVersionCode == -1) {
                baseVersionCode = UniFixUtils.getAppVersionCode(context);
                ShareFunc.setPropInt("base_version_code", baseVersionCode);
            }
            versionInfo.put("base_version_code", baseVersionCode);

            String baseVersionName = ShareFunc.getPropStr("base_version_name");
            if (TextUtils.isEmpty(baseVersionName)) {
                baseVersionName = UniFixUtils.getAppVersionName(context);
                ShareFunc.setPropStr("base_version_name", baseVersionName);
            }
            versionInfo.put("base_version_name", baseVersionName);

            String configInfo = VerifyInfoUtils.getApkConfigInfo(context);
            // When an APK config exists, its is_unifix value overrides any cached prop; without a
            // config the cached value, default 0, is used.
            int isUniFix = ShareFunc.getPropInt("is_unifix", 0);
            if (!TextUtils.isEmpty(configInfo)) {
                isUniFix = VerifyInfoUtils.getIntAttribute("is_unifix", configInfo, 0);
                ShareFunc.setPropInt("is_unifix", isUniFix);
            }
            versionInfo.put("is_unifix", isUniFix);

            // Non-unifix builds, or builds without a config, always use the installed version.
            // Otherwise the cached prop is kept, and only 0 falls back to the config. Example:
            // is_unifix 1, prop 0, config new_apk_version_code 120 gives 120, which is then
            // cached.
            int versionCode = ShareFunc.getPropInt("version_code", 0);
            if (isUniFix == 0 || TextUtils.isEmpty(configInfo)) {
                versionCode = UniFixUtils.getAppVersionCode(context);
            } else if (versionCode == 0) {
                versionCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", configInfo, 0);
            }

            ShareFunc.setPropInt("version_code", versionCode);
            versionInfo.put("version_code", versionCode);

            // The version name follows the same rule as the code, with an empty string standing
            // for "unset".
            String versionName = ShareFunc.getPropStr("version_name", "");
            if (isUniFix == 0 || TextUtils.isEmpty(configInfo)) {
                versionName = UniFixUtils.getAppVersionName(context);
            } else if ("".equals(versionName)) {
                versionName = VerifyInfoUtils.getStringAttribute("new_apk_version_name", configInfo, "");
            }
            ShareFunc.setPropStr("version_name", versionName);
            versionInfo.put("version_name", versionName);

            // Recomputed with the same formula as init, so the id matches when init has not run or
            // the prop was reset by quit().
            String unifixDeviceId = ShareFunc.getPropStr("unifix_device_id");
            if (TextUtils.isEmpty(unifixDeviceId)) {
                unifixDeviceId = DataInfoUtil.md5Str(UniFixUtils.getAndroidId(activityRef.get())
                        + UniFixUtils.getAppPackageName(activityRef.get()) + UniFixUtils.getDebugSuffix(activityRef.get()));
                ShareFunc.setPropStr("unifix_device_id", unifixDeviceId);
            }
            versionInfo.put("unifix_device_id", unifixDeviceId);

            JSONObject soFixInfo = getSoFixInfo(versionCode);
            if (soFixInfo != null) {
                versionInfo.put("so_fix_info", soFixInfo);
            }

            Logger2.logInfo(TAG, "unifixVersionInfo json = " + versionInfo.toString());
            return versionInfo.toString();
        } catch (JSONException e) {
            Logger2.logError(TAG, "unifixVersionInfo JSONException : " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes "device_id:" followed by the id to DeviceId.txt at the root of the app's external
     * files directory. When the file already holds exactly that text, the write is skipped; a null
     * context returns at once.
     */
    public void writeDeviceId2Device(Context context, String deviceId) {
        if (context == null) {
            return;
        }
        String str = "device_id:" + deviceId;
        File deviceFile = new File(context.getExternalFilesDir(""), "DeviceId.txt");
        boolean deviceFileExist = false;
        if (deviceFile.exists() && str.equals(FileProcessingUtils.readFileToString(deviceFile))) {
            Logger2.logInfo(TAG, "writeDeviceId2Device file exists");
            deviceFileExist = true;
        }
        if (!deviceFileExist) {
            FileProcessingUtils.writeString(deviceFile, str);
        }
    }

    /**
     * Main-looper handler that receives every worker-thread result and the SoFixUpdater finish
     * callback, and drives the next step. updateState tells onFinished what follows a so fix: 0
     * continues after a split APK, 1 ends a so-only query, and 2 goes on to overlay install; -1
     * does nothing more. Dialogs that must not appear in the background wait in pendingRunnables.
     */
    public static final class UIHandler extends Handler implements SoFixUpdater.SoFixFinishListener {
        /**
         * Set by the constructor's caller in init and used by notifyUpdateState and by the
         * downloaders and so fix updaters started from here.
         */
        UniFixUpdateStateListener stateListener;
        // 0: apk 更新，1: 等待 so 更新结果，2: so 更新
        int updateState = -1;
        /**
         * Updated by the activity-count listener; runWhenForeground runs a task at once only while
         * this is true.
         */
        private boolean isForeground = true;
        /**
         * Filled by runWhenForeground and drained in order by the count listener once the app
         * counts as foreground again.
         */
        private LinkedList<Runnable> pendingRunnables = new LinkedList<>();
        /**
         * Checkbox state of the so update dialog; when set, onSoUnforcedChoice stores the target
         * so version to forget.
         */
        private boolean handleFlag = false;
        WeakReference<Activity> activityRef;
        private WeakReference<UniFixBase> baseRef;
        ActivityLifecycleListener.IActivityCountListener activityCountListener;

        /**
         * The handler is tied to the main looper whatever thread builds it. The count listener is
         * registered here and stays registered until quit() unregisters it through
         * activityCountListener.
         */
        UIHandler(Activity activity, UniFixBase base) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
            baseRef = new WeakReference<>(base);
            activityCountListener = new ActivityLifecycleListener.IActivityCountListener() {
                @Override
                public final void onCountChanged(int count) {
                    // A count of 0 or 1 counts as foreground and 2 or more does not. For example,
                    // with the patch activity on top of the game activity the count is 2, and
                    // queued dialogs wait. Each queued task runs and is then removed, so none runs
                    // twice.
                    Logger2.logDebug(TAG, "onCountChanged count: " + count + "  , runnableLinkedList size: " + pendingRunnables.size());
                    isForeground = count <= 1;
                    if (isForeground && pendingRunnables.size() > 0) {
                        Iterator<Runnable> it = pendingRunnables.iterator();
                        while (it.hasNext()) {
                            it.next().run();
                            it.remove();
                        }
                    }
                }
            };
            ActivityLifecycleListener.registerListener(activityCountListener);
        }

        /**
         * Size text for update dialogs. When new_apk_address is set the full APK is used,
         * otherwise the diff. The stored size (an int prop) is used, or fetched from the URL when
         * it is 0, and is replaced by the checker's remaining size when that is positive.
         * soApkSize is then added. Example: diff 30 MB with 20 MB remaining plus a 5 MB so gives
         * "25.0 MB".
         */
        private String getFileSizeText(long soApkSize) {
            Logger2.logInfo(TAG, "getFileSize -> soSize: " + soApkSize);
            String apkUrl = ShareFunc.getPropStr("new_apk_address", "");
            long size;
            if (!TextUtils.isEmpty(apkUrl)) {
                size = ShareFunc.getPropInt("new_apk_size", 0);
                if (size == 0L) {
                    size = ApkSizeUtil.getUrlFileSize(apkUrl);
                }
                String path = ApkDownloader.getNewApkPath(activityRef.get());
                long apkRemainingDownloadSize = DownloadSizeChecker.getApkRemainingDownloadSize(activityRef.get(), path, size, apkUrl);
                Logger2.logInfo(TAG, "getFileSize -> 1 apkRemainingDownloadSize: " + apkRemainingDownloadSize);
                if (apkRemainingDownloadSize > 0L) {
                    size = apkRemainingDownloadSize;
                }
            } else {
                size = ShareFunc.getPropInt("diff_size", 0);
                String diffAddress = ShareFunc.getPropStr("diff_address");
                if (size == 0L && !TextUtils.isEmpty(diffAddress)) {
                    size = ApkSizeUtil.getUrlFileSize(ShareFunc.getPropStr("diff_address"));
                }
                String path = ApkDownloader.getDiffApkDownloadPath(activityRef.get());
                long apkRemainingDownloadSize = DownloadSizeChecker.getApkRemainingDownloadSize(activityRef.get(), path, size, diffAddress);
                Logger2.logInfo(TAG, "getFileSize -> 2 apkRemainingDownloadSize: " + apkRemainingDownloadSize);
                if (apkRemainingDownloadSize > 0L) {
                    size = apkRemainingDownloadSize;
                }
            }
            return formatByteSize(size + soApkSize);
        }

        /**
         * Custom text applies only in custom mode (is_unifix_default_update 0); every "%s" is
         * replaced with the formatted size. A null result tells the caller to build the text from
         * resource prefix and suffix.
         */
        private static String getFormattedPropWithSize(String key, long size) {
            String prop = ShareFunc.getPropStr(key);
            if (!TextUtils.isEmpty(prop) && ShareFunc.getPropInt("is_unifix_default_update", 1) == 0) {
                if (prop.contains("%s")) {
                    prop = prop.replaceAll("%s", formatByteSize(size));
                }
            } else {
                prop = null;
            }
            return prop;
        }

        /**
         * Returns the prefix and suffix pair: netType 0 uses the Wi-Fi strings and any other value
         * uses the non-Wi-Fi strings.
         */
        private static List<String> getBeforeUpdateTexts(Context context, int netType) {
            String prefix;
            String suffixKey;
            if (netType == 0) {
                prefix = ResourceUtil.getString(context, "unifix_alert_dialog_info_before_update_prefix");
                suffixKey = "unifix_alert_dialog_info_before_update_suffix";
            } else {
                prefix = ResourceUtil.getString(context, "unifix_alert_dialog_info_unwifi_before_update_prefix");
                suffixKey = "unifix_alert_dialog_info_unwifi_before_update_suffix";
            }
            return Arrays.asList(prefix, ResourceUtil.getString(context, suffixKey));
        }

        /**
         * Handles query code 2, but only in custom mode. The stored config's overlay_installation
         * 1 leads to the overlay-install flow treated as forced; any other value goes to
         * notifyFixOver(true), which may ask for a restart.
         */
        private void handleConfigAlreadyExist() {
            try {
                if (ShareFunc.getPropInt("is_unifix_default_update", 1) != 0) {
                    return;
                }
                String configInfo = ShareFunc.getPropStr("config_info_str");
                if (TextUtils.isEmpty(configInfo)) {
                    return;
                }

                int overlayInstallation = new JSONObject(configInfo).optInt("overlay_installation");
                String dir = UniFixUtils.getDir(activityRef.get());
                if (overlayInstallation == 1) {
                    handleOverlayInstallApk(activityRef.get(), dir, false, true);
                    return;
                }
                notifyFixOver(true);
            } catch (Throwable t) {
                Logger2.logError(TAG, "handleQueryStatusConfigAlreadyExist -> t: " + t);
            }
        }

        /**
         * UIHandler's counterpart of notifyUpdateFinish: silent queries drop the callback, and a
         * collected base instance does not stop it.
         */
        private void notifyUpdateState(int state) {
            try {
                if (baseRef != null && baseRef.get() != null && baseRef.get().silentUpdate) {
                    return;
                }
                if (stateListener != null) {
                    stateListener.onUniFixUpdateFinish(state, null);
                }
            } catch (Throwable t) {
                Logger2.logError(TAG, "uniFixUpdateStateCallback -> t: " + t);
            }
        }

        /**
         * Confirm button of the unforced APK dialog. The not-next-time choice is saved first so it
         * counts whichever path follows. downloadBehavior 0 opens the patch activity in instant
         * mode; anything else starts a background diff download.
         */
        private void onUnforcedDialogResult(int downloadBehavior, Context context, DialogInterface dialog, int which) {
            setNotNextTimeFlag("is_not_next_time_unforced", activityRef.get());
            // 下载行为，0：立即更新下载，1：后台下载
            if (downloadBehavior == 0) {
                startUpdateActivity(context, 1);
                return;
            }
            new ApkDownloader(activityRef.get()).startDiffDownload(stateListener);
        }

        /**
         * Query code 15 uses the same forced full-APK dialog as code 10.
         */
        private void handleCrashTimeMoreThan3UpdateInForce(Context context) {
            Logger2.logInfo(TAG, "handleCrashTimeMoreThan3UpdateInForce...");
            handleUncontrollableVerUpdateInForce(context);
        }

        /**
         * Optional prompt for a so-only update. A stored half_size_of_all_so of 0 means nothing to
         * prompt about, so the flow ends there. The cached remaining size replaces the stored size
         * when positive.
         */
        private void showSoUpdateDialog(Context context, int netType, int downloadBehavior, boolean isPromptUpdate) {
            long halfSizeOfAllSo = ShareFunc.getPropInt("half_size_of_all_so", 0);
            if (halfSizeOfAllSo == 0L) {
                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                return;
            }

            long halfSizeOfAllSoRemain = DownloadSizeChecker.getCacheSoRemainingDownloadSize();
            if (halfSizeOfAllSoRemain > 0L) {
                halfSizeOfAllSo = halfSizeOfAllSoRemain;
            }

            String msgText = getFormattedPropWithSize(netType == 0 ? "UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE"
                    : "UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE", halfSizeOfAllSo);
            if (msgText == null) {
                List<String> texts = getBeforeUpdateTexts(context, netType);
                String prefix = texts.get(0);
                String suffix = texts.get(1);
                msgText = prefix + formatByteSize(halfSizeOfAllSo) + suffix;
            }

            String title = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
            String btnConfirmText;
            if (downloadBehavior == 0) {
                btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_EXECUTE_NOW");
                if (TextUtils.isEmpty(btnConfirmText)) {
                    btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_bg_download_instantly");
                }
            } else {
                btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_BACKGROUND_DOWNLOAD");
                if (TextUtils.isEmpty(btnConfirmText)) {
                    btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_bg_download");
                }
            }

            String btnNeutralText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_CANCEL");
            if (TextUtils.isEmpty(btnNeutralText)) {
                btnNeutralText = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_no_update");
            }

            CheckBoxListener checkBoxListener = null;
            String checkBoxText = null;
            if (isPromptUpdate) {
                checkBoxText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_CHECK_BOX_TEXT");
                if (TextUtils.isEmpty(checkBoxText)) {
                    checkBoxText = ResourceUtil.getString(context, "unifix_alert_dialog_not_next_time");
                }
            }

            // In background mode no dialog is shown when lastUnifixStatus is 1 or 2. Status 1
            // re-enables the SDK and ends the flow; status 2 starts the so fix directly. Any other
            // status falls through to the dialog.
            if (ShareFunc.getPropInt("is_unifix_default_update", 1) != 0) {
                if (SoFixUtils.lastUnifixStatus == 1) {
                    SoFixUtils.setSdkEnabled(true);
                    notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    return;
                }
                if (SoFixUtils.lastUnifixStatus == 2) {
                    new SoFixUpdater(context).startSoFix(null, null, this, stateListener);
                    return;
                }
            }

            if (isPromptUpdate) {
                // The checkbox only records handleFlag; it takes effect when the user cancels
                // through onSoUnforcedChoice.
                checkBoxListener = flag -> setPendingFlag(flag);
            }
            new TipDialogUtil(
                    context,
                    checkBoxListener,
                    (dialog, which) -> onSoUpdateDialogConfirm(downloadBehavior, context, dialog, which),
                    (dialog, which) -> onSoUnforcedChoice(context, netType, dialog, which)
            ).show(title, msgText, btnConfirmText, btnNeutralText, checkBoxText);
        }

        /**
         * Cancel button of the unforced APK dialog. It saves the not-next-time choice, releases
         * the busy flag and sends report 9 with extra value 2, using new_apk_version_code or else
         * new_full_apk_version_code. When a so fix was pending it also sends so report 8.
         */
        private void onUnforcedDialogCancel(Context context, int soFixFlag, DialogInterface dialog, int which) {
            try {
                setNotNextTimeFlag("is_not_next_time_unforced", activityRef.get());
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                int versionCode = ShareFunc.getPropInt("new_apk_version_code",
                        ShareFunc.getPropInt("new_full_apk_version_code", 0));
                PostRequestHelper.getInstance()
                        .sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 9, versionCode, 2);
                if (soFixFlag == 1) {
                    SoFixUtils.reportOnMainThread(activityRef.get(), 8, ShareFunc.getPropInt("current_so_version", 0),
                            ShareFunc.getPropInt("new_so_version_code", 0), -1, -1, 2);
                }
            } catch (Throwable t) {
                Logger2.logError(TAG, "showDialogUnforced -> t: " + t);
            }
        }

        private void onDialogAccept(Context context, DialogInterface dialog, int which) {
            startUpdateActivity(context, 0);
        }

        /**
         * Forced APK dialog. Accepting opens the patch activity without instant mode; the other
         * button reports and exits through ExitReportUtil, telling it whether a so fix was
         * pending.
         */
        private void showForcedDialog(Context context, String msgText, int soFixFlag) {
            try {
                String title = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
                String btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_EXECUTE");
                if (TextUtils.isEmpty(btnConfirmText)) {
                    btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_confirm");
                }
                String btnCancelText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_CANCEL");
                if (TextUtils.isEmpty(btnCancelText)) {
                    btnCancelText = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_exit");
                }
                new TipDialogUtil(
                        context,
                        (dialog, which) -> onDialogAccept(context, dialog, which),
                        (dialog, which) -> onForcedDialogExit(context, soFixFlag, dialog, which)
                ).show(title, msgText, btnConfirmText, btnCancelText, null);
            } catch (Throwable t) {
                Logger2.logError(TAG, "showDialogForced -> t: " + t);
            }
        }

        /**
         * Unforced APK prompt. When prompting is allowed, it is skipped if the user ticked
         * not-next-time for this same diff_md5 and new_apk_md5, unless isSilentWifiUpdate holds.
         * Example: stored flag 1 with md5s A and B, and current A and B on mobile data, skips the
         * prompt; a release with a new diff md5 prompts again.
         */
        private void showUnforcedDialog(Context context, String msgText, int downloadBehavior, boolean isPromptUpdate, int soFixFlag) {
            Logger2.logInfo(TAG, "showDialogUnforced...");
            if (isPromptUpdate) {
                String unifixOtherInfoStr = VerifyInfoUtils.readFileInfo(UniFixUtils.getDir(context) + File.separator + "unifixOther.info");
                String diffMd5 = ShareFunc.getPropStr("diff_md5", "");
                String newApkMd5 = ShareFunc.getPropStr("new_apk_md5", "");
                if (!UniFixUtils.isNullOrNil(diffMd5, newApkMd5)
                        && VerifyInfoUtils.getIntAttribute("is_not_next_time_unforced", unifixOtherInfoStr, 0) == 1
                        && diffMd5.equals(VerifyInfoUtils.getStringAttribute("diff_md5", unifixOtherInfoStr, ""))
                        && newApkMd5.equals(VerifyInfoUtils.getStringAttribute("new_apk_md5", unifixOtherInfoStr, ""))
                        && !isSilentWifiUpdate()) {
                    Logger2.logInfo(TAG, "The current version is not prompted");
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                    int versionCode = ShareFunc.getPropInt("new_apk_version_code",
                            ShareFunc.getPropInt("new_full_apk_version_code", 0));
                    // A skipped prompt still sends report 9, here with extra value 4 and the same
                    // version-code fallback as the cancel path.
                    PostRequestHelper.getInstance()
                            .sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 9, versionCode, 4);
                    return;
                }
            }

            String title = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
            String btnConfirmText;
            if (downloadBehavior == 0) {
                btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_EXECUTE_NOW");
                if (TextUtils.isEmpty(btnConfirmText)) {
                    btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_bg_download_instantly");
                }
            } else {
                btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_BACKGROUND_DOWNLOAD");
                if (TextUtils.isEmpty(btnConfirmText)) {
                    btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_bg_download");
                }
            }

            String btnCancelText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_CANCEL");
            if (TextUtils.isEmpty(btnCancelText)) {
                btnCancelText = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_no_update");
            }

            String checkBoxText = null;
            if (isPromptUpdate) {
                checkBoxText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_CHECK_BOX_TEXT");
                if (TextUtils.isEmpty(checkBoxText)) {
                    checkBoxText = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_not_next_time");
                }
            }

            // The checkbox only sets the prop; setNotNextTimeFlag persists it, together with the
            // md5s, when either button is pressed.
            CheckBoxListener checkBoxListener = isPromptUpdate ? (flag -> onNotNextTimeUnforced(flag)) : null;
            new TipDialogUtil(
                    context,
                    checkBoxListener,
                    (dialog, which) -> onUnforcedDialogResult(downloadBehavior, context, dialog, which),
                    (dialog, which) -> onUnforcedDialogCancel(context, soFixFlag, dialog, which)
            ).show(title, msgText, btnConfirmText, btnCancelText, checkBoxText);
        }

        /**
         * Overlay-install step after the APK is ready. With apkFix the diff is first deleted and
         * success reported. The status and APK names are then persisted, and the method stops
         * early for an offline pre-download, for a disabled non-forced install, or when no prompt
         * is configured.
         */
        private void handleOverlayInstallApk(final Context context, final String dir, boolean apkFix, boolean fromForce) {
            try {
                Logger2.logInfo(TAG, "handlerOverlayInstallApk...");
                if (apkFix) {
                    deleteDiffAndContinue(dir);
                }

                FileUtils.writeUnifixOtherInfo(dir, "overlay_install_status", 1);
                FileUtils.writeUnifixOtherInfo(dir, "new_apk_name", ShareFunc.getPropStr("new_apk_name", ""));
                FileUtils.writeUnifixOtherInfo(dir, "new_apk_md5", ShareFunc.getPropStr("new_apk_md5", ""));
                FileUtils.writeUnifixOtherInfo(dir, "new_apk_md5_hex", ShareFunc.getPropStr("new_apk_md5_hex", ""));
                FileUtils.writeUnifixOtherInfo(dir, "overlay_update_optional", ShareFunc.getPropInt("overlay_update_optional", 0));

                // Pre-download while online_status is 0 stores the config in
                // unifixPreDownload.info and ends without installing.
                if (ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status", 0) == 0) {
                    Logger2.logInfo(TAG, "write unifixPreDownload.info file");
                    FileUtils.createFile(dir, "unifixPreDownload.info", ShareFunc.getPropStr("config_info_str", ""));
                    notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                    return;
                }

                // Only non-forced calls check the switch: a ShareFunc value wins, and otherwise
                // the SDK prop is used with 0 as default. Value 1 records status 3 and ends
                // without prompting.
                if (!fromForce && SdkMgr.getInst() != null) {
                    int disableBackgroundDownload = ShareFunc.getPropInt("UNIFIX_DISABLE_BACKGROUND_DOWNLOAD_OVERLAY_INSTALL",
                            SdkMgr.getInst().getPropInt("UNIFIX_DISABLE_BACKGROUND_DOWNLOAD_OVERLAY_INSTALL", 0));
                    Logger2.logInfo(TAG, "uniFixDisableBackgroundDownloadOverlayInstall: " + disableBackgroundDownload);
                    if (disableBackgroundDownload == 1) {
                        FileUtils.writeUnifixOtherInfo(dir, "overlay_install_status", 3);
                        ShareFunc.setPropInt("overlay_install_status", 3);
                        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                        notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                        return;
                    }
                }

                int promptAfter = VerifyInfoUtils.getIntAttribute("prompt_after", ShareFunc.getPropStr("config_info_str", ""), 0);
                Logger2.logInfo(TAG, "handlerOverlayInstallApkForce: promptAfter : " + promptAfter);
                int soPromptAfter = ShareFunc.getPropInt("so_prompt_after", 0);
                // With no prompt configured and the update not optional, the installer starts at
                // once. For example, prompt_after 0, so_prompt_after 0 and overlay_update_optional
                // 0 install immediately, while prompt_after 1 shows the dialog below.
                if (promptAfter == 0 && soPromptAfter == 0 && ShareFunc.getPropInt("overlay_update_optional", 0) != 1) {
                    FileUtils.writeUnifixOtherInfo(dir, "overlay_install_status", 2);
                    ShareFunc.setPropInt("overlay_install_status", 2);
                    ApkInstaller.installApk((Activity) context, UniFixUtils.getNewApkDir(context) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
                    notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                    return;
                }

                String title = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
                String btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_EXECUTE");
                if (TextUtils.isEmpty(btnConfirmText)) {
                    btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_confirm");
                }
                String btnCancelText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_INSTALL_OPTIONAL_CANCEL");
                if (TextUtils.isEmpty(btnCancelText)) {
                    btnCancelText = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_cancel");
                }
                String infoText = ResourceUtil.getString(context, "unifix_alert_dialog_info_overlay_install_after_update");
                String prop = getPropWithSizeFormat("UNIFIX_ALERT_DIALOG_INFO_OVERLAY_INSTALL_AFTER_UPDATE");
                if (!TextUtils.isEmpty(prop)) {
                    infoText = prop;
                }

                new TipDialogUtil(
                        context,
                        (dialog, which) -> onOverlayInstallChoice(dir, context, dialog, which),
                        (dialog, which) -> onOverlayInstallCancel(dir, dialog, which)
                ).show(title, infoText, btnConfirmText, btnCancelText, null);
            } catch (Exception e) {
                if (Logger2.DEBUG_ENABLED) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Exits without the reporting that ExitReportUtil.reportAndExit does on the other forced
         * dialogs.
         */
        private static void onExitApp(DialogInterface dialog, int which) {
            System.exit(0);
        }

        /**
         * Split result, with arg1 0 as success. The directory is computed before a new thread runs
         * handleDex2OatFinish, and that method switches back to the UI thread for its dialogs. Any
         * other code takes the failure path.
         */
        private void handleSplitApkFinish(Message msg) {
            Logger2.logInfo(TAG, "splitApkFinish: ");
            if (activityRef.get() == null && baseRef.get() != null) {
                Logger2.logError(TAG, "splitApkFinish: context instance is null");
            }

            int code = msg.arg1;
            final String directory = UniFixUtils.getDir(activityRef.get());
            if (code == 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleDex2OatFinish(directory);
                    }
                }).start();
                return;
            }
            patchAndMatchFail(directory);
        }

        private void setStateListener(UniFixUpdateStateListener listener) {
            stateListener = listener;
        }

        /**
         * Static wrapper without a checkbox, so a prepared dialog can be queued as a Runnable by
         * runWhenForeground.
         */
        private static void showDialog(TipDialogUtil dialog, String title, String msg, String okText, String cancelText) {
            dialog.show(title, msg, okText, cancelText, null);
        }

        /**
         * Runs the task at once when the app counts as foreground, otherwise queues it for the
         * activity-count listener. Tasks are not deduplicated, so two queued prompts both show.
         */
        private void runWhenForeground(Runnable runnable) {
            Logger2.logDebug(TAG, "doShowDialogWithExit thread: " + Thread.currentThread().getName());
            if (isForeground) {
                runnable.run();
                return;
            }
            pendingRunnables.add(runnable);
        }

        /**
         * Runs on the thread started by handleSplitApkFinish. Success is reported there, then the
         * diff cleanup and the next step run on the UI thread of the bound activity.
         */
        private void handleDex2OatFinish(final String dir) {
            Logger2.logInfo(TAG, "handlerDex2OatSucOrFail");
            notifyUpdateState(ShareCallbackCode.UPDATE_SUCCESS_APK);
            StepProgressReporter.reportStep("apk", "success", 100.0F, null);
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteDiffAndContinue(dir);
                    if (ShareFunc.getPropInt("is_so_fix_flag", -1) == 1 && SoFixUtils.getSdkEnabled()) {
                        // updateState 0 makes onFinished call continueHandle after the so fix, so
                        // the restart prompt waits for both fixes.
                        updateState = 0;
                        new SoFixUpdater(activityRef.get()).startSoFix(null, null, UIHandler.this, stateListener);
                        return;
                    }
                    continueHandle(false);
                }
            });
        }

        private void showForcedDialogUnwifi(String msgText, int soFixFlag) {
            showForcedDialog(activityRef.get(), msgText, soFixFlag);
        }

        /**
         * Persists a not-next-time choice together with what identifies the offered update:
         * apk_md5 for the uncontrollable full APK, and diff_md5 plus new_apk_md5 for the unforced
         * patch. Any other type is only logged.
         */
        private static void setNotNextTimeFlag(String type, Context context) {
            Logger2.logInfo(TAG, "notNextTime...");
            String directory = UniFixUtils.getDir(context);
            if (type.equals("is_not_next_time_uncontrollable_ver")) {
                FileUtils.writeUnifixOtherInfo(directory, type, ShareFunc.getPropInt(type, 0));
                FileUtils.writeUnifixOtherInfo(directory, "apk_md5", ShareFunc.getPropStr("apk_md5", ""));
                return;
            }
            if (type.equals("is_not_next_time_unforced")) {
                FileUtils.writeUnifixOtherInfo(directory, type, ShareFunc.getPropInt(type, 0));
                FileUtils.writeUnifixOtherInfo(directory, "diff_md5", ShareFunc.getPropStr("diff_md5", ""));
                FileUtils.writeUnifixOtherInfo(directory, "new_apk_md5", ShareFunc.getPropStr("new_apk_md5", ""));
                return;
            }
            Logger2.logWarning(TAG, "type falseness");
        }

        /**
         * Status 2 is recorded before the installer launches so that unifixOnResume can detect a
         * return without installing.
         */
        private void onOverlayInstallChoice(String dir, Context context, DialogInterface dialog, int which) {
            FileUtils.writeUnifixOtherInfo(dir, "overlay_install_status", 2);
            ShareFunc.setPropInt("overlay_install_status", 2);
            ApkInstaller.installApk((Activity) context, UniFixUtils.getNewApkDir(context) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
            notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * Status 3 marks a declined optional install; the busy flag is released so a later query
         * can run.
         */
        private void onOverlayInstallCancel(String dir, DialogInterface dialog, int which) {
            FileUtils.writeUnifixOtherInfo(dir, "overlay_install_status", 3);
            ShareFunc.setPropInt("overlay_install_status", 3);
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * 版本更新完成，询问是否重启
         */
        private void notifyFixOver(boolean soFix) {
            // Final step after a fix. When waiting for a so result (updateState 1), a non-so
            // result just ends the flow. A restart prompt is shown only if prompt_after is 1, or
            // if so_prompt_after is 1 and this was a so fix. Example: prompt_after 0 and
            // so_prompt_after 1 prompt only when soFix is true.
            if (updateState == 1 && !soFix) {
                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                return;
            }

            int soPromptAfter = ShareFunc.getPropInt("so_prompt_after", 0);
            int promptAfter = ShareFunc.getPropInt("prompt_after", 0);
            Logger2.logInfo(TAG, "fixOverNotify promptAfter: " + promptAfter + " soPromptAfter: " + soPromptAfter);
            if (promptAfter != 1 && (soPromptAfter != 1 || !soFix)) {
                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                return;
            }

            String infoText = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_after_update");
            String prop = getPropWithSizeFormat("UNIFIX_ALERT_DIALOG_INFO_AFTER_UPDATE");
            if (!TextUtils.isEmpty(prop)) {
                infoText = prop;
            }
            String title = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_tips");
            String btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_REBOOT_EXECUTE");
            if (TextUtils.isEmpty(btnConfirmText)) {
                btnConfirmText = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_positive_update");
            }
            String btnCancelText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_REBOOT_CANCEL");
            if (TextUtils.isEmpty(btnCancelText)) {
                btnCancelText = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_cancel_next_update");
            }

            new TipDialogUtil(
                    activityRef.get(),
                    (dialog, which) -> restartApp(dialog, which),
                    (dialog, which) -> onRebootCancel(dialog, which)
            ).show(title, infoText, btnConfirmText, btnCancelText, null);
        }

        /**
         * Scans the stored so configs for an enabled entry whose base APK code and so version both
         * equal the targets and are non-zero. On a match in custom mode it also triggers
         * notifyFixOver(true). Malformed entries are skipped, and any other failure returns false.
         */
        private boolean isSoAlreadyDownloaded(int baseApkVersionCode, int targetSoVersionCode) {
            try {
                Logger2.logDebug(TAG, "compareSoInfo -> baseApkVersionCode: " + baseApkVersionCode);
                Logger2.logDebug(TAG, "compareSoInfo -> targetSoVersionCode: " + targetSoVersionCode);
                for (JSONObject json : SoFixUtils.getConfigs(activityRef.get())) {
                    if (json == null) {
                        continue;
                    }
                    try {
                        if (json.getInt("so_fix_flag") != 1) {
                            continue;
                        }
                        long fullFixApkVer = json.getLong("full_fix_apk_version_code");
                        int soVersionCode = json.getInt("so_version_code");
                        if (baseApkVersionCode != 0 && baseApkVersionCode == fullFixApkVer
                                && targetSoVersionCode != 0 && targetSoVersionCode == soVersionCode) {
                            Logger2.logDebug(TAG, "compareSoInfo -> already downloaded");
                            if (ShareFunc.getPropInt("is_unifix_default_update", 1) == 0) {
                                notifyFixOver(true);
                            }
                            return true;
                        }
                    } catch (JSONException e) {
                        Logger2.logError(TAG, "compareSoInfo Exception " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                Logger2.logError(TAG, "compareSoInfo -> Exception: " + e);
            }
            return false;
        }

        /**
         * Chooses the unit by thresholds: 1 GiB and up in GB with one decimal; 1 MiB and up in MB;
         * above 1024 bytes in KB; anything else in bytes. Above 100 MB or KB no decimal is shown.
         * Examples: 1536 gives "1.5 KB", 150 MiB gives "150 MB", and exactly 1024 gives "1024 B".
         * The MB and KB branches format with the default locale.
         */
        private static String formatByteSize(long size) {
            UniSdkUtils.d("UniFixBase", "byteToMB -> size: " + size);

            if (size >= 1024 * 1024 * 1024) {
                final float sizeGb = 1f * size / (1024 * 1024 * 1024);
                return String.format(Locale.US, "%.1f GB", sizeGb);
            }
            if (size >= 1024 * 1024) {
                final float sizeMb = 1f * size / (1024 * 1024);
                String pattern = sizeMb > 100 ? "%.0f MB" : "%.1f MB";
                return String.format(pattern, sizeMb);
            }
            if (size > 1024) {
                final float sizeKb = 1f * size / 1024;
                String pattern = sizeKb > 100 ? "%.0f KB" : "%.1f KB";
                return String.format(pattern, sizeKb);
            }

            return String.format(Locale.US, "%d B", size);
        }

        /**
         * Zero-argument entry point for the queued Runnable, resolving the activity when the task
         * runs rather than when it is queued.
         */
        private void showSoForcedDialogUnwifi(int netType) {
            showSoForcedDialog(activityRef.get(), netType);
        }

        /**
         * Confirm button of the so update dialog. downloadBehavior 0 opens the patch activity in
         * instant mode with uncontrollable_ver_force 11; anything else starts the so fix in place
         * with this handler as finish listener.
         */
        private void onSoUpdateDialogConfirm(int downloadBehavior, Context context, DialogInterface dialog, int which) {
            if (downloadBehavior == 0) {
                Intent intent = new Intent();
                intent.setClass(activityRef.get(), UniFixPatchActivity.class);
                intent.putExtra("unforcedUpdateInstantly", 1);
                intent.putExtra("uncontrollable_ver_force", 11);
                HookManager.startActivity(activityRef.get(), intent);
                return;
            }
            new SoFixUpdater(context).startSoFix(null, null, this, stateListener);
        }

        /**
         * Forced full-APK dialog for query codes 10 and 15. The size shown is the checker's
         * remaining size when positive, otherwise apk_size, and a custom text in custom mode
         * replaces the whole message. It is queued until foreground, and its cancel button exits
         * without reporting.
         */
        private void handleUncontrollableVerUpdateInForce(Context context) {
            Logger2.logInfo(TAG, "handleUncontrollableVerUpdateInForce...");
            String title = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
            String btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_EXECUTE");
            if (TextUtils.isEmpty(btnConfirmText)) {
                btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_confirm");
            }
            String btnCancelText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_CANCEL");
            if (TextUtils.isEmpty(btnCancelText)) {
                btnCancelText = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_exit");
            }
            String prefix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_uncontrollable_version_prefix");
            String suffix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_uncontrollable_version_suffix");
            long apkSize = ShareFunc.getPropInt("apk_size", 0);
            String path = ApkDownloader.getLatestApkDownloadPath(activityRef.get());
            long remainingSize = DownloadSizeChecker.getApkRemainingDownloadSize(context, path, apkSize,
                    ShareFunc.getPropStr("apk_download_address", ""));
            String infoText = prefix + formatByteSize(remainingSize > 0L ? remainingSize : apkSize) + suffix;
            String prop = getPropWithSizeFormat("UNIFIX_ALERT_DIALOG_INFO_UNCONTROLLABLE_VERSION");
            if (!TextUtils.isEmpty(prop)) {
                infoText = prop;
            }

            TipDialogUtil tipDialogUtil = new TipDialogUtil(
                    context,
                    (dialog, which) -> startUncontrollableForceActivity(context, dialog, which),
                    (dialog, which) -> onExitApp(dialog, which)
            );
            String finalInfoText = infoText;
            String finalBtnConfirmText = btnConfirmText;
            String finalBtnCancelText = btnCancelText;
            runWhenForeground(() -> showDialog(tipDialogUtil, title, finalInfoText, finalBtnConfirmText, finalBtnCancelText));
        }

        /**
         * Forced so-only prompt. It uses the same size and text rules as showSoUpdateDialog, has
         * no checkbox and no background-mode shortcut, and its cancel button reports through
         * ExitReportUtil and exits.
         */
        private void showSoForcedDialog(Context context, int netType) {
            try {
                long halfSizeOfAllSo = ShareFunc.getPropInt("half_size_of_all_so", 0);
                if (halfSizeOfAllSo == 0L) {
                    notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    return;
                }
                long halfSizeOfAllSoRemain = DownloadSizeChecker.getCacheSoRemainingDownloadSize();
                if (halfSizeOfAllSoRemain > 0L) {
                    halfSizeOfAllSo = halfSizeOfAllSoRemain;
                }
                String msgText = getFormattedPropWithSize(netType == 0 ? "UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE"
                        : "UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE", halfSizeOfAllSo);
                if (msgText == null) {
                    List<String> texts = getBeforeUpdateTexts(context, netType);
                    String prefix = texts.get(0);
                    String suffix = texts.get(1);
                    msgText = prefix + formatByteSize(halfSizeOfAllSo) + suffix;
                }
                String title = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
                String btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_EXECUTE");
                if (TextUtils.isEmpty(btnConfirmText)) {
                    btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_confirm");
                }
                String btnCancelText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_FORCE_UPDATE_CANCEL");
                if (TextUtils.isEmpty(btnCancelText)) {
                    btnCancelText = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_exit");
                }
                new TipDialogUtil(
                        context,
                        (dialog, which) -> startUpdateActivityForced(context, dialog, which),
                        (dialog, which) -> onSoForcedExit(context, dialog, which)
                ).show(title, msgText, btnConfirmText, btnCancelText, null);
            } catch (Throwable t) {
                Logger2.logError(TAG, "show So forced -> t: " + t);
            }
        }

        private static void onForcedDialogExit(Context context, int soFixFlag, DialogInterface dialog, int which) {
            ExitReportUtil.reportAndExit(context, true, soFixFlag == 1);
        }

        /**
         * Cancel button of the optional full-APK dialog: it saves the not-next-time choice and
         * releases the busy flag.
         */
        private void onUncontrollableNotNextTime(Context context, DialogInterface dialog, int which) {
            setNotNextTimeFlag("is_not_next_time_uncontrollable_ver", context);
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
        }

        private void onRebootCancel(DialogInterface dialog, int which) {
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * Result of the new APK md5 check, read from the "isEqualsApkMd5" extra. On a match: an
         * optional full-APK report, then the CPS channel write. After that a non-overlay update is
         * split on the worker thread, while an overlay update reports success and goes on to the
         * so fix or to overlay install. A mismatch or failed channel write takes the failure path.
         */
        private void handleMatchApkFinish(Message msg) {
            Logger2.logInfo(TAG, "matchApkFinish...");
            if (activityRef.get() == null && baseRef.get() != null) {
                Logger2.logError(TAG, "matchApkFinish: context instance is null");
            }

            boolean apkMd5Result = msg.getData().getBoolean("isEqualsApkMd5");
            String directory = UniFixUtils.getDir(activityRef.get());
            String newApkDirectoryPath = UniFixUtils.getNewApkDir(activityRef.get());
            String filePath = newApkDirectoryPath + File.separator + ShareFunc.getPropStr("new_apk_name", "");

            Logger2.logDebug(TAG, "matchApkFinish: isEqualsApkMd5: " + apkMd5Result);
            Logger2.logDebug(TAG, "matchApkFinish: filePath: " + filePath);
            if (apkMd5Result) {
                if (ShareFunc.getPropInt("download_full_apk_flag", 0) == 1) {
                    int versionCode = ShareFunc.getPropInt("new_apk_version_code", 0);
                    if (versionCode == 0) {
                        versionCode = ShareFunc.getPropInt("new_full_apk_version_code", 0);
                    }
                    Logger2.logDebug(TAG, "matchApkFinish: newApkVersionCode: " + versionCode);
                    PostRequestHelper.getInstance()
                            .sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""), 0, versionCode);
                }

                String cpsChannel = ShareFunc.getPropStr("cps_channel", "");
                if (ShareFunc.getPropInt("is_cps_apk", 0) == 1 && !TextUtils.isEmpty(cpsChannel)) {
                    try {
                        CpsChannelHelper.writeChannel(new File(filePath), cpsChannel);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Logger2.logError(TAG, "matchApkFinish cps IOException : " + e.getMessage());
                        patchAndMatchFail(directory);
                        return;
                    }
                }

                if (ShareFunc.getPropInt("overlay_installation", 0) == 0
                        && ShareFunc.getPropInt("is_overlay_update", 0) == 0) {
                    // The shared thread is fetched again if quit() cleared it, and the UI handler
                    // is taken from the base instance before the split is posted.
                    if (mUniFixHandlerThread == null) {
                        mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                    }
                    UniFixHandlerThread.setUiHandler(baseRef.get().mUIHandler);
                    mUniFixHandlerThread.start();
                    mUniFixHandlerThread.setWorkerHandler();
                    mUniFixHandlerThread.splitApk(activityRef.get(), filePath, newApkDirectoryPath);
                    return;
                }

                notifyUpdateState(ShareCallbackCode.UPDATE_SUCCESS_APK);
                StepProgressReporter.reportStep("apk", "success", 100.0F, null);
                if (ShareFunc.getPropInt("is_so_fix_flag", -1) == 1 && SoFixUtils.getSdkEnabled()) {
                    // updateState 2 makes onFinished continue with overlay install once the so fix
                    // ends.
                    updateState = 2;
                    new SoFixUpdater(activityRef.get()).startSoFix(null,
                            UniFixUtils.getNewApkDir(activityRef.get()) + File.separator
                                    + ShareFunc.getPropStr("new_apk_name", ""), this, stateListener);
                    return;
                }
                handleOverlayInstallApk(activityRef.get(), directory, true, false);
                return;
            }
            patchAndMatchFail(directory);
        }

        /**
         * Success bookkeeping after patching: it deletes the diff, resets the retry counter and
         * sends report 1 only in diff mode. It then records statuses 1 and may show the
         * notification.
         */
        private void deleteDiffAndContinue(String dir) {
            if (FileUtils.safeDeleteFile(new File(dir, ShareFunc.getPropStr("diff_name", "")))) {
                Logger2.logInfo(TAG, "splitApkFinish: delete diff file success");
            } else {
                Logger2.logError(TAG, "splitApkFinish: delete diff file fail, execute delete on exit");
            }
            FileUtils.writeUnifixOtherInfo(dir, "IS_RETRY_PATCH", 0);
            if (ShareFunc.getPropInt("download_full_apk_flag", 0) == 0) {
                PostRequestHelper.getInstance()
                        .sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""), 1,
                                ShareFunc.getPropInt("new_apk_version_code", 0));
            }
            FileUtils.writeUnifixOtherInfo(dir, "record_unifix_status", 1);
            FileUtils.writeUnifixOtherInfo(dir, "unifix_status", 1);
            showNotification(true);
        }

        private void showForcedDialogWifi(String msgText, int soFixFlag) {
            showForcedDialog(activityRef.get(), msgText, soFixFlag);
        }

        /**
         * An offline pre-download ends the flow here. Otherwise the patch event is called back
         * with new_apk_version_code (default 1) and the restart prompt is considered.
         */
        private void continueHandle(boolean fixResult) {
            Logger2.logInfo(TAG, "continueHandle");
            if (ShareFunc.getPropInt("online_status", 0) == 0 && ShareFunc.getPropInt("pre_download", 0) != 0) {
                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                return;
            }
            UniFixUtils.callbackPatchEvent(2, ShareFunc.getPropInt("new_apk_version_code", 1),
                    ShareFunc.getPropStr("new_apk_version_name"), true);
            notifyFixOver(fixResult);
        }

        // 已选择不再提示时，仅在 wifi 且无任何提示配置的情况下才仍然弹窗
        private static boolean isSilentWifiUpdate() {
            // Returns true only on Wi-Fi (net_type 0) with unforced_wifi, prompt_after and
            // notification_prompt all 0.
            return ShareFunc.getPropInt("net_type", 1) == 0 && ShareFunc.getPropInt("unforced_wifi", 0) == 0
                    && ShareFunc.getPropInt("prompt_after", 0) == 0
                    && ShareFunc.getPropInt("notification_prompt", 0) == 0;
        }

        /**
         * Like getFormattedPropWithSize, but the size comes from getFileSizeText(0), which covers
         * only the APK or diff download.
         */
        private String getPropWithSizeFormat(String key) {
            String prop = ShareFunc.getPropStr(key);
            if (!TextUtils.isEmpty(prop) && ShareFunc.getPropInt("is_unifix_default_update", 1) == 0) {
                if (prop.contains("%s")) {
                    prop = prop.replaceAll("%s", getFileSizeText(0L));
                }
            } else {
                prop = null;
            }
            return prop;
        }

        private void showSoForcedDialogWifi(int netType) {
            showSoForcedDialog(activityRef.get(), netType);
        }

        /**
         * Optional full-APK prompt for query code 17. When prompting is allowed and the user chose
         * not-next-time, the flow ends silently. Only the flag is compared here; the stored
         * apk_md5 is not checked. Both buttons save the choice.
         */
        private void handleUncontrollableVerUpdate(Context context) {
            boolean unforcePromptUpdateFlag = ShareFunc.getPropInt("unforce_prompt_update", 1) == 1;

            String unifixOtherInfoStr = VerifyInfoUtils.readFileInfo(UniFixUtils.getDir(context) + File.separator + "unifixOther.info");
            if (unforcePromptUpdateFlag
                    && VerifyInfoUtils.getIntAttribute("is_not_next_time_uncontrollable_ver", unifixOtherInfoStr, 0) == 1) {
                Logger2.logInfo(TAG, "The current full apk is not prompted");
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                return;
            }

            String title = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
            int downloadBehavior = ShareFunc.getPropInt("download_behavior", 0);
            Logger2.logDebug(TAG, "handleUncontrollableVerUpdate downloadBehavior = " + downloadBehavior);
            String btnConfirmText;
            if (downloadBehavior == 0) {
                btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_EXECUTE_NOW");
                if (TextUtils.isEmpty(btnConfirmText)) {
                    btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_bg_download_instantly");
                }
            } else {
                btnConfirmText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_BACKGROUND_DOWNLOAD");
                if (TextUtils.isEmpty(btnConfirmText)) {
                    btnConfirmText = ResourceUtil.getString(context, "unifix_alert_dialog_positive_bg_download");
                }
            }

            String btnCancelText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_BUTTON_OPTIONAL_UPDATE_CANCEL");
            if (TextUtils.isEmpty(btnCancelText)) {
                btnCancelText = ResourceUtil.getString(context, "unifix_alert_dialog_cancel_no_update");
            }

            String prefix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_uncontrollable_version_prefix");
            String suffix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_uncontrollable_version_suffix");
            long apkSize = ShareFunc.getPropInt("apk_size", 0);
            String path = ApkDownloader.getLatestApkDownloadPath(activityRef.get());
            long remainingSize = DownloadSizeChecker.getApkRemainingDownloadSize(context, path, apkSize,
                    ShareFunc.getPropStr("apk_download_address", ""));
            String infoText = prefix + formatByteSize(remainingSize <= 0L ? apkSize : remainingSize) + suffix;

            String checkBoxText = null;
            if (unforcePromptUpdateFlag) {
                checkBoxText = ShareFunc.getPropStr("UNIFIX_ALERT_DIALOG_CHECK_BOX_TEXT");
                if (TextUtils.isEmpty(checkBoxText)) {
                    checkBoxText = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_not_next_time");
                }
            }

            new TipDialogUtil(
                    context,
                    unforcePromptUpdateFlag ? (flag -> onNotNextTimeUncontrollable(flag)) : null,
                    (dialog, which) -> onUncontrollableChoice(context, downloadBehavior, dialog, which),
                    (dialog, which) -> onUncontrollableNotNextTime(context, dialog, which)
            ).show(title, infoText, btnConfirmText, btnCancelText, checkBoxText);
        }

        /**
         * flag 1 adds unforcedUpdateInstantly; flag 0 opens the patch activity in its default
         * mode. A non-Activity context is only logged.
         */
        private static void startUpdateActivity(Context context, int flag) {
            try {
                if (context instanceof Activity) {
                    Intent intent = new Intent();
                    if (flag == 1) {
                        intent.putExtra("unforcedUpdateInstantly", 1);
                    }
                    intent.setClass(context, UniFixPatchActivity.class);
                    HookManager.startActivity(context, intent);
                    return;
                }
                Logger2.logWarning(TAG, "intentUPActivity: context is not activity instance");
            } catch (Throwable t) {
                Logger2.logError(TAG, "intentUPActivity -> t: " + t);
            }
        }

        /**
         * Confirm button of the optional full-APK dialog. downloadBehavior 0 opens the patch
         * activity for a full APK in instant mode; anything else starts a background full-APK
         * download.
         */
        private void onUncontrollableChoice(Context context, int downloadBehavior, DialogInterface dialog, int which) {
            setNotNextTimeFlag("is_not_next_time_uncontrollable_ver", context);
            if (downloadBehavior == 0) {
                if (context instanceof Activity) {
                    Intent intent = new Intent();
                    intent.setClass(context, UniFixPatchActivity.class);
                    intent.putExtra("uncontrollable_ver_force", 1);
                    intent.putExtra("unforcedUpdateInstantly", 1);
                    HookManager.startActivity(context, intent);
                    return;
                }
                Logger2.logWarning(TAG, "handleUncontrollableVerUpdate: context is not activity instance");
                return;
            }
            new ApkDownloader(context).startFullApkDownload(stateListener);
        }

        private static void startUncontrollableForceActivity(Context context, DialogInterface dialog, int which) {
            if (context instanceof Activity) {
                Intent intent = new Intent();
                intent.setClass(context, UniFixPatchActivity.class);
                intent.putExtra("uncontrollable_ver_force", 1);
                HookManager.startActivity(context, intent);
                return;
            }
            Logger2.logWarning(TAG, "intentUPActivity: context is not activity instance");
        }

        private void restartApp(DialogInterface dialog, int which) {
            UniFixUtils.restartApplication(activityRef.get());
        }

        /**
         * First handler for a query result, whether fresh or forwarded. When the base instance is
         * gone, it only releases the busy flag. Any code except 16 marks the network callback
         * controller as having requested. A silent query copies the message, because the looper
         * recycles msg after dispatch, reports the info and stops.
         */
        private void handleQueryFinish(Message msg) {
            UniFixBase base = baseRef.get();
            if (base == null) {
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                return;
            }
            int code = msg.arg1;
            Logger2.logInfo(TAG, "handleMessage: query return code = " + code);
            notifyUpdateState(ShareCallbackCode.UPDATE_QUERY_FINISHED);
            if (code != 16) {
                NetCallbackController.markRequested();
            }
            if (base.silentUpdate) {
                Logger2.logDebug(TAG, "just get update info");
                base.pendingMessage = Message.obtain();
                base.pendingMessage.copyFrom(msg);
                CallbackUpdateInfo.reportUpdateInfo(activityRef.get(), base.sdkRef.get(), code);
                return;
            }
            handleQueryResult(msg);
        }

        /**
         * Shows a notification only when notification_prompt is 1 and online_status is not 0.
         * After an APK fix with a so notification also pending, it sets need_notify_full instead,
         * and onFinished shows it once the so fix ends.
         */
        private void showNotification(boolean apkFix) {
            if (ShareFunc.getPropInt("notification_prompt", 0) == 1 && ShareFunc.getPropInt("online_status", 0) != 0) {
                int soPromptNotification = ShareFunc.getPropInt("so_notification_prompt", 0);
                int soFix = ShareFunc.getPropInt("is_so_fix_flag", 0);
                if (apkFix && soFix == 1 && soPromptNotification == 1) {
                    ShareFunc.setPropInt("need_notify_full", 1);
                    return;
                }
                String title = ShareFunc.getPropStr("prompt_title", "");
                String content = ShareFunc.getPropStr("prompt_content", "");
                String channelId = ShareFunc.getPropStr("channel_id", "");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationUtil.createChannel(activityRef.get(), channelId, channelId);
                }
                int icon = ResourceUtil.getResourceId(activityRef.get(), "ic_dialog_info", "drawable");
                NotificationUtil.showNotification(activityRef.get(), channelId, title, content, icon,
                        System.currentTimeMillis());
            }
        }

        /**
         * Cancel button of the so dialog. It sends so report 8 with value 2 and re-enables the
         * SDK. It also sets lastUnifixStatus 1, so a later background-mode prompt ends silently. A
         * ticked checkbox stores the target so version to forget, and an offline pre-download on
         * Wi-Fi still starts the diff download.
         */
        private void onSoUnforcedChoice(Context context, int netType, DialogInterface dialog, int which) {
            try {
                SoFixUtils.reportOnMainThread(activityRef.get(), 8, ShareFunc.getPropInt("current_so_version", 0),
                        ShareFunc.getPropInt("new_so_version_code", 0), -1, -1, 2);
                SoFixUtils.setSdkEnabled(true);
                SoFixUtils.lastUnifixStatus = 1;
                if (handleFlag) {
                    SoFixUtils.putOtherConfigValue(context, "forget_current_so_fix_version_code",
                            ShareFunc.getPropInt("target_so_version_code", 0));
                }
                if (ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status", 0) == 0) {
                    baseRef.get().isAppLaunchStatus = false;
                    if (netType == 0) {
                        new ApkDownloader(activityRef.get()).startDiffDownload(stateListener);
                        return;
                    }
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                    return;
                }
                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            } catch (Throwable t) {
                Logger2.logError(TAG, "show So Unforced -> t: " + t);
            }
        }

        private static void onSoForcedExit(Context context, DialogInterface dialog, int which) {
            ExitReportUtil.reportAndExit(context, false, true);
        }

        /**
         * Both so paths use uncontrollable_ver_force 11; unforcedInstantly adds the instant-mode
         * extra.
         */
        private void startPatchActivity(boolean unforcedInstantly) {
            Intent intent = new Intent();
            intent.setClass(activityRef.get(), UniFixPatchActivity.class);
            if (unforcedInstantly) {
                intent.putExtra("unforcedUpdateInstantly", 1);
            }
            intent.putExtra("uncontrollable_ver_force", 11);
            HookManager.startActivity(activityRef.get(), intent);
        }

        /**
         * Main dispatch for a query result code. soSize adds the cached remaining so size, or else
         * half_size_of_all_so, to the size texts only when a so fix is flagged.
         */
        private void handleQueryResult(Message msg) {
            int code = msg.arg1;
            int soFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
            Logger2.logInfo(TAG, "is_so_fix_flag: " + soFixFlag);
            long soSize;
            if (soFixFlag == 1) {
                soSize = DownloadSizeChecker.getCacheSoRemainingDownloadSize();
                if (soSize <= 0L) {
                    soSize = ShareFunc.getPropInt("half_size_of_all_so", 0);
                }
            } else {
                soSize = 0L;
            }
            Logger2.logInfo(TAG, "soSize: " + soSize);

            // This branch handles so-only outcomes. It is taken when no download URL is known, or
            // for code 0 when a so fix is flagged during pre-download, or for code 11; everything
            // else falls through to the APK codes below.
            if ((TextUtils.isEmpty(ShareFunc.getPropStr("diff_address", ""))
                    && TextUtils.isEmpty(ShareFunc.getPropStr("apk_download_address", "")))
                    || (code == 0 && ShareFunc.getPropInt("pre_download", 0) == 1 && soFixFlag == 1)
                    || code == 11) {
                Logger2.logWarning(TAG, "The url was not found");
                Logger2.logInfo(TAG, "queryUpdateFinish getUpdateSoFix: " + SoFixUtils.getSdkEnabled());
                // A so fix is considered only while the SDK is enabled, not yet ready, and
                // SoFixUpdater can run. The SDK is disabled during the checks and re-enabled on
                // every early exit.
                if (soFixFlag == 1 && SoFixUtils.getSdkEnabled() && !SoFixUtils.getSoFixReady() && SoFixUpdater.isCanRun()) {
                    SoFixUtils.setSdkEnabled(false);
                    if (isSoAlreadyDownloaded(ShareFunc.getPropInt("so_fix_new_run_version_code", 0),
                            ShareFunc.getPropInt("new_so_version_code", 0))) {
                        SoFixUtils.setSdkEnabled(true);
                        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                        notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                        return;
                    }

                    int currentRunVersion = ShareFunc.getPropInt("so_fix_current_run_version", -1);
                    int newRunVersion = ShareFunc.getPropInt("so_fix_new_run_version_code", -1);
                    Logger2.logInfo(TAG, "currentRunVersion: " + currentRunVersion + "  newRunVersion: " + newRunVersion);
                    // Both run versions must be known and equal for a so update to proceed; a
                    // mismatch or an unknown value ends the flow with the SDK re-enabled.
                    if (currentRunVersion != -1 && newRunVersion != -1) {
                        if (currentRunVersion == newRunVersion) {
                            // 0:wifi,1:other
                            int netType = ShareFunc.getPropInt("net_type", 1);
                            int soNetworkLimitation = ShareFunc.getPropInt("so_network_limitation", 0);
                            // On non-Wi-Fi networks with so_network_limitation 0, the update is
                            // skipped and so report 8 is sent with value 1.
                            if (netType == 1 && soNetworkLimitation == 0) {
                                Logger2.logDebug(TAG, "queryUpdateFinish net limit");
                                SoFixUtils.setSdkEnabled(true);
                                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                                SoFixUtils.reportOnMainThread(activityRef.get(), 8, ShareFunc.getPropInt("current_so_version", 0),
                                        ShareFunc.getPropInt("new_so_version_code", 0), -1, -1, 1);
                                return;
                            }
                            // updateState 1 makes onFinished call notifyFixOver directly, because
                            // no APK step follows.
                            updateState = 1;
                            int isForceFlag = ShareFunc.getPropInt("is_so_fix_force_flag", 0);
                            int soForcedWifi = ShareFunc.getPropInt("so_forced_wifi", 0);
                            int soUnforcedWifi = ShareFunc.getPropInt("so_unforced_wifi", 0);
                            int downloadBehavior = ShareFunc.getPropInt("so_download_behavior", 0);
                            boolean flag = ShareFunc.getPropInt("so_unforce_prompt_update", 1) == 1;
                            // Non-forced (is_so_fix_force_flag 0): on Wi-Fi with so_forced_wifi 0
                            // it proceeds without a dialog, either the instant patch activity or a
                            // direct so fix. Off Wi-Fi with so_unforced_wifi 0 it fixes directly.
                            // Otherwise it shows the optional dialog.
                            if (isForceFlag == 0) {
                                if (netType == 0) {
                                    if (soForcedWifi == 0) {
                                        if (downloadBehavior == 0) {
                                            startPatchActivity(true);
                                            return;
                                        }
                                        new SoFixUpdater(activityRef.get()).startSoFix(null, null, this, stateListener);
                                        return;
                                    }
                                    showSoUpdateDialog(activityRef.get(), netType, downloadBehavior, flag);
                                    return;
                                }
                                if (soUnforcedWifi == 0) {
                                    new SoFixUpdater(activityRef.get()).startSoFix(null, null, this, stateListener);
                                    return;
                                }
                                showSoUpdateDialog(activityRef.get(), netType, downloadBehavior, flag);
                                return;
                            }
                            // Forced: with the relevant Wi-Fi flag at 0 the patch activity opens
                            // without instant mode; otherwise the forced dialog is queued until
                            // foreground.
                            if (netType == 0) {
                                if (soForcedWifi == 0) {
                                    startPatchActivity(false);
                                    return;
                                }
                                runWhenForeground(() -> showSoForcedDialogWifi(netType));
                                return;
                            }
                            if (soUnforcedWifi == 0) {
                                startPatchActivity(false);
                                return;
                            }
                            runWhenForeground(() -> showSoForcedDialogUnwifi(netType));
                            return;
                        }
                        SoFixUtils.setSdkEnabled(true);
                        notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                        return;
                    }
                    SoFixUtils.setSdkEnabled(true);
                    ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                    notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                    return;
                }
                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                return;
            }

            // Reached only when a base instance still exists and the activity is gone; the flow
            // ends cleanly instead of failing later.
            if (activityRef.get() == null && baseRef.get() != null) {
                Logger2.logError(TAG, "context instance is null");
                ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                return;
            }

            final String directory = UniFixUtils.getDir(activityRef.get());
            // Code 6 patches the already downloaded diff on the worker thread, and
            // handlePatchApkFinish receives the result. Codes 12, 13 and 18 go to the final else
            // and treat overlay install as forced.
            if (code == 6) {
                if (mUniFixHandlerThread == null) {
                    mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                }
                UniFixHandlerThread.setUiHandler(baseRef.get().mUIHandler);
                mUniFixHandlerThread.start();
                mUniFixHandlerThread.setWorkerHandler();
                mUniFixHandlerThread.patchApk(activityRef.get(), directory + File.separator + ShareFunc.getPropStr("diff_name"));
            } else if (code != 12 && code != 13 && code != 18) {
                // Code 14 queues the forced overlay-install dialog until foreground; code 2 is
                // handled by handleConfigAlreadyExist.
                if (code == 14) {
                    runWhenForeground(() -> handleOverlayForceCallback(directory));
                } else if (code == 2) {
                    handleConfigAlreadyExist();
                } else {
                    // 0:wifi,1:other
                    int netType = ShareFunc.getPropInt("net_type", 1);
                    // For the remaining codes, network_limitation 0 on a non-Wi-Fi network ends
                    // the flow before any prompt and sends report 9 with value 1, plus so report 8
                    // when a so fix is flagged.
                    if (ShareFunc.getPropInt("network_limitation", 1) == 0 && netType == 1) {
                        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                        notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                        int versionCode = ShareFunc.getPropInt("new_apk_version_code",
                                ShareFunc.getPropInt("new_full_apk_version_code", 0));
                        PostRequestHelper.getInstance()
                                .sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""), 9, versionCode, 1);
                        if (soFixFlag == 1) {
                            SoFixUtils.reportOnMainThread(activityRef.get(), 8, ShareFunc.getPropInt("current_so_version", 0),
                                    ShareFunc.getPropInt("new_so_version_code", 0), -1, -1, 1);
                        }
                        return;
                    }

                    if (code == 0) {
                        // An offline pre-download downloads the diff only on Wi-Fi and otherwise
                        // ends quietly. Either way the launch status is cleared first.
                        if (ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status", 0) == 0) {
                            baseRef.get().isAppLaunchStatus = false;
                            if (netType == 0) {
                                new ApkDownloader(activityRef.get()).startDiffDownload(stateListener);
                                return;
                            }
                            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                            notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                            return;
                        }

                        // 1：强制更新，0：非强制更新
                        int isForced = ShareFunc.getPropInt("forced_installation", 0);
                        int promptNetwork = ShareFunc.getPropInt("prompt_network", 0);
                        int soForcedWifi = ShareFunc.getPropInt("so_forced_wifi", 0);
                        int soUnforcedWifi = ShareFunc.getPropInt("so_unforced_wifi", 0);
                        boolean flag;
                        int downloadBehavior;
                        // When a so fix is flagged, the so download behaviour and the so prompt
                        // flag drive the shared dialog instead of the APK ones.
                        if (ShareFunc.getPropInt("is_so_fix_flag", 0) == 1) {
                            downloadBehavior = ShareFunc.getPropInt("so_download_behavior", 0);
                            flag = ShareFunc.getPropInt("so_unforce_prompt_update", 1) == 1;
                        } else {
                            downloadBehavior = ShareFunc.getPropInt("download_behavior", 0);
                            flag = ShareFunc.getPropInt("unforce_prompt_update", 1) == 1;
                        }

                        if (isForced == 0) {
                            if (netType == 0) {
                                int unforcedWifi = ShareFunc.getPropInt("unforced_wifi", 0);
                                // The dialog is forced on when a so fix is pending with
                                // so_forced_wifi 1 even though unforced_wifi is 0; otherwise
                                // unforced_wifi decides. Example: so fix pending, unforced_wifi 0,
                                // so_forced_wifi 1 gives 1 and the dialog shows; no so fix with
                                // unforced_wifi 0 gives 0, and the update starts without a dialog.
                                if ((soFixFlag == 1 && unforcedWifi == 0 && soForcedWifi == 1 ? 1 : unforcedWifi) != 0) {
                                    String prefix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_before_update_prefix");
                                    String suffix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_before_update_suffix");
                                    String infoText = prefix + getFileSizeText(soSize) + suffix;
                                    String prop = getPropWithSizeFormat("UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE");
                                    if (!TextUtils.isEmpty(prop)) {
                                        infoText = prop;
                                    }
                                    showUnforcedDialog(activityRef.get(), infoText, downloadBehavior, flag, soFixFlag);
                                } else if (downloadBehavior == 0) {
                                    startUpdateActivity(activityRef.get(), 1);
                                } else {
                                    new ApkDownloader(activityRef.get()).startDiffDownload(stateListener);
                                }
                            } else if ((soFixFlag == 1 && promptNetwork == 0 && soUnforcedWifi == 1 ? 1 : promptNetwork) != 0) {
                                String prefix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_unwifi_before_update_prefix");
                                String suffix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_unwifi_before_update_suffix");
                                String infoText = prefix + getFileSizeText(soSize) + suffix;
                                String prop = getPropWithSizeFormat("UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE");
                                if (!TextUtils.isEmpty(prop)) {
                                    infoText = prop;
                                }
                                showUnforcedDialog(activityRef.get(), infoText, downloadBehavior, flag, soFixFlag);
                            } else if (downloadBehavior == 0) {
                                startUpdateActivity(activityRef.get(), 1);
                            } else {
                                new ApkDownloader(activityRef.get()).startDiffDownload(stateListener);
                            }
                        } else if (isForced == 1 && baseRef.get().isAppLaunchStatus) {
                            baseRef.get().isAppLaunchStatus = false;
                            int soForcedWifi2 = ShareFunc.getPropInt("so_forced_wifi", 0);
                            int soUnforcedWifi2 = ShareFunc.getPropInt("so_unforced_wifi", 0);
                            if (netType == 0) {
                                int forcedWifi = ShareFunc.getPropInt("forced_wifi", 0);
                                // The Wi-Fi forced check uses forced_wifi with the same so
                                // override; the resulting message is queued until foreground.
                                if ((soFixFlag == 1 && forcedWifi == 0 && soForcedWifi2 == 1 ? 1 : forcedWifi) != 0) {
                                    String prefix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_before_update_prefix");
                                    String suffix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_before_update_suffix");
                                    String infoText = prefix + getFileSizeText(soSize) + suffix;
                                    String prop = getPropWithSizeFormat("UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE");
                                    final String message = !TextUtils.isEmpty(prop) ? prop : infoText;
                                    runWhenForeground(() -> showForcedDialogWifi(message, soFixFlag));
                                } else {
                                    startUpdateActivity(activityRef.get(), 0);
                                }
                            } else if ((soFixFlag == 1 && promptNetwork == 0 && soUnforcedWifi2 == 1 ? 1 : promptNetwork) != 0) {
                                String prefix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_unwifi_before_update_prefix");
                                String suffix = ResourceUtil.getString(activityRef.get(), "unifix_alert_dialog_info_unwifi_before_update_suffix");
                                String infoText = prefix + getFileSizeText(soSize) + suffix;
                                String prop = getPropWithSizeFormat("UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE");
                                final String message = !TextUtils.isEmpty(prop) ? prop : infoText;
                                runWhenForeground(() -> showForcedDialogUnwifi(message, soFixFlag));
                            } else {
                                startUpdateActivity(activityRef.get(), 0);
                            }
                        } else {
                            // Reached when forced_installation is 1 but the launch prompt already
                            // ran, or when it holds any value other than 0 or 1.
                            Logger2.logError(TAG, "handleMessage: unknown installation status");
                            notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                        }
                    } else if (code == 10) {
                        handleUncontrollableVerUpdateInForce(activityRef.get());
                    } else if (code == 17) {
                        handleUncontrollableVerUpdate(activityRef.get());
                    } else if (code == 15) {
                        handleCrashTimeMoreThan3UpdateInForce(activityRef.get());
                    } else {
                        ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
                        notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
                    }
                }
            } else {
                handleOverlayInstallApk(activityRef.get(), directory, false, true);
            }
            // Every path that reaches here, including codes 6, 2, 10, 14, 15 and 17, clears the
            // launch status; the paths that returned earlier have already handled it themselves or
            // left it unchanged.
            baseRef.get().isAppLaunchStatus = false;
        }

        /**
         * The failure path alternates on IS_RETRY_PATCH. The first failure sets it to 1 and keeps
         * the files for a retry; the next failure resets it to 0 and deletes the diff and, if
         * present, the new APK directory. Both cases then report through postAndWriteOtherInfo and
         * release the busy flag.
         */
        private void patchAndMatchFail(String dir) {
            Logger2.logInfo(TAG, "patchAndMatchFail... ");
            if (VerifyInfoUtils.getIntAttribute("IS_RETRY_PATCH", VerifyInfoUtils.readFileInfo(dir + File.separator + "unifixOther.info"), 0) == 0) {
                FileUtils.writeUnifixOtherInfo(dir, "IS_RETRY_PATCH", 1);
            } else {
                FileUtils.writeUnifixOtherInfo(dir, "IS_RETRY_PATCH", 0);
                if (FileUtils.safeDeleteFile(new File(dir, ShareFunc.getPropStr("diff_name", "")))) {
                    Logger2.logInfo(TAG, "patchAndMatchFail: delete diff file success");
                } else {
                    Logger2.logError(TAG, "patchAndMatchFail: delete diff file fail, execute deleteOnExit");
                }
                if (VerifyInfoUtils.isExistUniFixApk(UniFixUtils.getNewApkDir(activityRef.get()), ShareFunc.getPropStr("new_apk_name", ""))) {
                    if (FileUtils.deleteRecursivelyFile(new File(UniFixUtils.getNewApkDir(activityRef.get())))) {
                        Logger2.logInfo(TAG, "patchAndMatchFail: delete apk file success");
                    } else {
                        Logger2.logError(TAG, "patchAndMatchFail: delete apk file fail, execute deleteOnExit");
                    }
                }
            }
            UniFixBase.postAndWriteOtherInfo(dir, activityRef.get());
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
        }

        private static void onNotNextTimeUnforced(boolean isNotNextTime) {
            ShareFunc.setPropInt("is_not_next_time_unforced", isNotNextTime ? 1 : 0);
        }

        /**
         * Confirm button of the forced so dialog: it opens the patch activity with
         * uncontrollable_ver_force 11 and without instant mode.
         */
        private static void startUpdateActivityForced(Context context, DialogInterface dialog, int which) {
            try {
                if (context instanceof Activity) {
                    Logger2.logInfo(TAG, "to UniFixPatchActivity");
                    Intent intent = new Intent();
                    intent.setClass(context, UniFixPatchActivity.class);
                    intent.putExtra("uncontrollable_ver_force", 11);
                    HookManager.startActivity(context, intent);
                    return;
                }
                Logger2.logWarning(TAG, "intentUPActivity: context is not activity instance");
            } catch (Throwable t) {
                Logger2.logError(TAG, "show So forced -> throwable: " + t);
            }
        }

        /**
         * The patch result goes on to md5 matching only when the patch succeeded and an expected
         * new_apk_md5 is known; otherwise it takes the failure path.
         */
        private void handlePatchApkFinish(Message msg) {
            Logger2.logInfo(TAG, "patchApkFinish...");
            if (activityRef.get() == null) {
                Logger2.logError(TAG, "patchApkFinish: context instance is null");
            }

            boolean isPatchSuccess = msg.getData().getBoolean("isPatchSuccess");
            Logger2.logInfo(TAG, "patchApkFinish isPatchSuccess = " + isPatchSuccess);
            String directory = UniFixUtils.getDir(activityRef.get());
            if (isPatchSuccess && !TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_md5"))) {
                if (mUniFixHandlerThread == null) {
                    mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                }
                UniFixHandlerThread.setUiHandler(baseRef.get().mUIHandler);
                mUniFixHandlerThread.start();
                mUniFixHandlerThread.setWorkerHandler();
                mUniFixHandlerThread.matchApk(ShareFunc.getPropStr("new_apk_md5"),
                        UniFixUtils.getNewApkDir(activityRef.get()) + File.separator + ShareFunc.getPropStr("new_apk_name", ""));
                return;
            }
            patchAndMatchFail(directory);
        }

        /**
         * Queued by code 14. The call goes through the base instance; a collected base or activity
         * surfaces as an exception that is logged.
         */
        private void handleOverlayForceCallback(String dir) {
            try {
                baseRef.get().handlerOverlayInstallApkForce(dir, activityRef.get());
            } catch (Throwable t) {
                Logger2.logError(TAG, "handlerOverlayInstallApkForce -> t: " + t);
            }
        }

        private static void onNotNextTimeUncontrollable(boolean isNotNextTime) {
            ShareFunc.setPropInt("is_not_next_time_uncontrollable_ver", isNotNextTime ? 1 : 0);
        }

        /**
         * Diff md5 check result. A match records status 0, sends report 0 and patches on the
         * worker thread. A mismatch sets diff_download_code 101, records status 4, sends reports 4
         * and 7, deletes the diff and ends the flow.
         */
        private void handleMatchDiffFinish(Message msg) {
            Logger2.logInfo(TAG, "matchDiffFinish...");
            if (activityRef.get() == null) {
                Logger2.logError(TAG, "matchDiffFinish: context instance is null");
            }

            boolean isEqualsDiffMd5 = msg.getData().getBoolean("isEqualsDiffMd5");
            String directory = UniFixUtils.getDir(activityRef.get());
            if (isEqualsDiffMd5) {
                FileUtils.writeUnifixOtherInfo(directory, "record_unifix_status", 0);
                PostRequestHelper.getInstance()
                        .sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""), 0,
                                ShareFunc.getPropInt("new_apk_version_code", 0));
                if (mUniFixHandlerThread == null) {
                    mUniFixHandlerThread = UniFixHandlerThread.getInstance();
                }
                UniFixHandlerThread.setUiHandler(baseRef.get().mUIHandler);
                mUniFixHandlerThread.start();
                mUniFixHandlerThread.setWorkerHandler();
                mUniFixHandlerThread.patchApk(activityRef.get(), directory + File.separator + ShareFunc.getPropStr("diff_name"));
                return;
            }

            ShareFunc.setPropInt("diff_download_code", 101);
            FileUtils.writeUnifixOtherInfo(UniFixUtils.getDir(activityRef.get()), "record_unifix_status", 4);
            PostRequestHelper.getInstance()
                    .sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""), 4,
                            ShareFunc.getPropInt("new_apk_version_code", 0));
            PostRequestHelper.getInstance()
                    .sendPostRequest(activityRef.get(), ShareFunc.getPropStr("post_url_path", ""), 7,
                            ShareFunc.getPropInt("new_apk_version_code", 0));
            if (FileUtils.safeDeleteFile(new File(UniFixUtils.getDir(activityRef.get()), ShareFunc.getPropStr("diff_name", "")))) {
                Logger2.logInfo(TAG, "matchDiffFinish: delete diff file success");
            } else {
                Logger2.logError(TAG, "matchDiffFinish: delete diff file fail, execute deleteOnExit");
            }
            ShareFunc.setPropInt("IS_EXECUTE_QUERY_UPDATE", 0);
            notifyUpdateState(ShareCallbackCode.UPDATE_FINISHED);
        }

        /**
         * Checkbox callback of showSoUpdateDialog; only onSoUnforcedChoice reads the flag.
         */
        private void setPendingFlag(boolean pendingFlag) {
            handleFlag = pendingFlag;
        }

        /**
         * Called by SoFixUpdater, possibly off the main thread, so the work is posted to the
         * activity's UI thread. A successful so fix shows its prompt; otherwise a deferred full
         * notification is shown. updateState then picks the next step.
         */
        @Override
        public final void onFinished(final boolean soFix, int code) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (soFix) {
                        SoFixUtils.showSoUpdatePrompt(activityRef.get());
                    } else if (ShareFunc.getPropInt("need_notify_full", 0) == 1) {
                        showNotification(false);
                    }
                    if (updateState == 0) {
                        continueHandle(soFix);
                        return;
                    }
                    if (updateState == 1) {
                        notifyFixOver(soFix);
                        return;
                    }
                    if (updateState == 2) {
                        handleOverlayInstallApk(activityRef.get(), UniFixUtils.getDir(activityRef.get()), true, false);
                    }
                }
            });
        }

        /**
         * Both a fresh query result and a forwarded silent result go to handleQueryFinish, so they
         * are handled the same way. Exceptions are swallowed and printed only with debug logging
         * on.
         */
        @Override
        public final void handleMessage(Message msg) {
            try {
                int what = msg.what;
                if (what == UniFixHandlerThread.MSG_QUERY_UPDATE || what == UniFixHandlerThread.MSG_FORWARD_TO_UI) {
                    handleQueryFinish(msg);
                    return;
                }
                if (what == UniFixHandlerThread.MSG_MATCH_DIFF_DONE) {
                    handleMatchDiffFinish(msg);
                    return;
                }
                if (what == UniFixHandlerThread.MSG_PATCH_DONE) {
                    handlePatchApkFinish(msg);
                    return;
                }
                if (what == UniFixHandlerThread.MSG_MATCH_APK_DONE) {
                    handleMatchApkFinish(msg);
                    return;
                }
                if (what == UniFixHandlerThread.MSG_SPLIT_APK_DONE) {
                    handleSplitApkFinish(msg);
                    return;
                }
                Logger2.logInfo(TAG, "handleMessage: message code fail");
            } catch (Exception e) {
                if (Logger2.DEBUG_ENABLED) {
                    e.printStackTrace();
                }
            }
        }
    }
}
