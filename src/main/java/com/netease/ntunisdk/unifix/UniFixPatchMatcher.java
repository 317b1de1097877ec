/*
 * Decides, after asking an update server, whether a downloaded diff patch or a full APK may be
 * applied to the running app, and returns an int status for that decision. queryUpdate clears
 * shared ShareFunc props, reads the local unifixApkConfig.info, posts a request and parses the
 * reply's code, msg and data. It then records ignored versions and hashes and sets so-fix props.
 * Next it checks local info files (unifixApplication.info, unifixPreDownload.info,
 * unifixOther.info) against the server data before it returns. matchConfigInfo validates the
 * server data against the installed app and copies the accepted fields into props that tryPatchApk
 * and the rest of the flow read later, and deleteNeedlessFile prunes the working directory to a
 * keep-list after most decisions. A static patchEnabled flag, cleared when the low-storage dialog
 * is shown and set again from the dialog callback, keeps that dialog from being shown a second
 * time until it is reset.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix.util.ApkSizeUtil;
import com.netease.ntunisdk.unifix.util.BsDiffPatcher;
import com.netease.ntunisdk.unifix.util.DownloadSizeChecker;
import com.netease.ntunisdk.unifix.util.DynamicBgImageUtil;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.ReflectTipDialog;
import com.netease.ntunisdk.unifix.util.ResourceUtil;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.StepProgressReporter;
import com.netease.ntunisdk.unifix.util.TimeStatistics;
import com.netease.ntunisdk.unifix.util.UniFixStatusReporter;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerInfoStore;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.RollbackAfterLaunchCrashControl;
import com.netease.unifix.PatchRaw;
import com.ntes.tools.ZipPrint;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; its only per-instance state is the query URL, the patch progress timer
 * and fullApkOnly, while most results are passed on through ShareFunc props and
 * UniFixStatusReporter.lastError.
 */
class UniFixPatchMatcher
{
    private static final String TAG = "UniFixMatchPatch";
    private String updateUrlPath;
    /**
     * Created by tryPatchApk only when a progress handler is supplied, and cancelled and nulled as
     * soon as the patch call returns, so it exists only while a patch runs.
     */
    Timer patchTimer;
    /**
     * Starts true; matchConfigInfo clears it when it shows the storage dialog, and
     * resetPatchEnabled sets it again only when the dialog callback passes true.
     */
    private static volatile boolean patchEnabled = true;
    /**
     * Set by matchConfigInfo when the diff download score is not lower than the full APK score.
     * queryUpdate reads it only after matchConfigInfo has returned true in the same call, and that
     * path always passes the reset to false, so the value is never left over from an earlier
     * query.
     */
    private boolean fullApkOnly;
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile UniFixPatchMatcher instance;

    private UniFixPatchMatcher()
    {
    }

    /**
     * Double-checked locking: the first null test avoids taking the class lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each creating one.
     */
    public static UniFixPatchMatcher getInstance()
    {
        if (instance == null) {
            synchronized (UniFixPatchMatcher.class) {
                if (instance == null) {
                    instance = new UniFixPatchMatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the low-storage tip from string resources looked up by name. The dialog hands a
     * boolean to resetPatchEnabled, which re-enables the dialog only when that value is true.
     */
    private static void showStorageDialog(Context context) {
        String title = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
        String content = ResourceUtil.getString(context, "unifix_alert_dialog_rom_not_enough");
        String buttonText = ResourceUtil.getString(context, "unifix_alert_dialog_got_it");
        ReflectTipDialog.TipData tipData = new ReflectTipDialog.TipData();
        tipData.title = title;
        tipData.content = content;
        tipData.mainString = buttonText;
        new ReflectTipDialog(
                context, tipData,
                UniFixPatchMatcher::resetPatchEnabled
        ).show();
    }

    /**
     * Runs one full update query and returns an int status. A null context gives 4, an empty
     * update URL gives 5, and a failed POST gives 16. The code-200 path can return 0, 1, 2, 6 to
     * 9, 11 to 15, 18 or -1, and the other server codes lead to 3, 10, 14, 16, 17 or 18. The
     * shared props it sets are what later steps, and tryPatchApk, read.
     */
    final int queryUpdate(Context context, String updateUrlPath, String infoUrlPath, String directory) {
        Logger2.logInfo(TAG, "queryUpdate...getUrlPath | postUrlPath | directory | configInfoFileName : " + updateUrlPath + " | " + infoUrlPath + " | " + directory);
        Logger2.logInfo(TAG, "queryUpdate getSourceApkPath = " + DataInfoUtil.getBaseApkPath(context));

        // Any Throwable from the rollback check is swallowed so that the query still goes on.
        try {
            RollbackAfterLaunchCrashControl.isRollbackDisabled(context);
        } catch (Throwable th) {
        }

        // Reset here so that the error code sent to the channel sub-SDK after matchConfigInfo
        // reflects only this query.
        UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.NO_ERROR;

        // These props are cleared before the null and URL checks, so even the early returns 4 and
        // 5 leave no values from a previous query.
        ShareFunc.setPropStr("new_apk_address", "");
        ShareFunc.setPropInt("download_behavior", 0);
        ShareFunc.setPropInt("download_full_apk_flag", 0);
        ShareFunc.setPropInt("force_update_ready_action", 0);
        StepProgressReporter.started = false;

        // A null context returns 4 only after the shared props have been reset.
        if (context == null) {
            return 4;
        }

        if (TextUtils.isEmpty(updateUrlPath)) {
            return 5;
        }

        // An empty directory argument falls back to the default working directory from
        // UniFixUtils.getDir.
        if (TextUtils.isEmpty(directory)) {
            directory = UniFixUtils.getDir(context);
        }

        this.updateUrlPath = updateUrlPath;

        String apkConfigPath = directory + File.separator + "unifixApkConfig.info";
        boolean hasLocalConfig = VerifyInfoUtils.isExistUniFixApkConfigInfo(context);
        Logger2.logInfo(TAG, "queryUpdate: isExistUniFixApkConfigInfo = " + hasLocalConfig);
        String infoStr;
        if (hasLocalConfig) {
            infoStr = VerifyInfoUtils.readFileInfo(apkConfigPath);
            Logger2.logInfo(TAG, "queryUpdate: uniFixConfigInfoStr = " + infoStr);
            // When the stored config marks the base version, the default working directory is
            // wiped except for the pre-download info, the folder named md5Str of that info's
            // new_apk_md5, and "reported". On success the local config is treated as absent, so
            // the request body is built from an empty string.
            if (VerifyInfoUtils.getIntAttribute("is_base_version_code", infoStr, 0) == 1) {
                List<String> verifyFiles = new ArrayList<>();
                if (VerifyInfoUtils.isExistUniFixPreDownloadInfo(context)) {
                    verifyFiles.add("unifixPreDownload.info");
                    String preDownloadInfoStr = VerifyInfoUtils.readFileInfo(directory + File.separator + "unifixPreDownload.info");
                    if (!TextUtils.isEmpty(preDownloadInfoStr)) {
                        String apkMd5Str = VerifyInfoUtils.getStringAttribute("new_apk_md5", preDownloadInfoStr, "");
                        if (!TextUtils.isEmpty(apkMd5Str)) {
                            verifyFiles.add(DataInfoUtil.md5Str(apkMd5Str));
                        }
                    }
                }
                verifyFiles.add("reported");
                // A failed delete keeps hasLocalConfig true and infoStr unchanged, so the request
                // then still carries the old local config.
                if (FileUtils.deleteFilesExcept(UniFixUtils.getDir(context), verifyFiles)) {
                    Logger2.logWarning(TAG, "queryUpdate: delete dir suc");
                    infoStr = "";
                    hasLocalConfig = false;
                } else {
                    Logger2.logWarning(TAG, "queryUpdate: delete dir fail");
                }
            }
        } else {
            infoStr = "";
        }

        // If the local config names a new APK, the so-fix target is that APK's folder: for
        // new_apk_md5 "abc" it is getDir plus separator plus md5Str("abc"). A missing key leaves
        // the prop as it was.
        String appMd5Str = VerifyInfoUtils.getStringAttribute("new_apk_md5", infoStr, "");
        if (!TextUtils.isEmpty(appMd5Str)) {
            String uniFixExpression = DataInfoUtil.md5Str(appMd5Str);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(UniFixUtils.getDir(context));
            stringBuilder.append(File.separator);
            stringBuilder.append(uniFixExpression);
            ShareFunc.setPropStr("so_fix_target_full_dir", stringBuilder.toString());
        }

        // The request body embeds the local config (an empty string when there is none); the same
        // body is reused later for the uncontrollable-version request.
        String requestJson = PostRequestHelper.getInstance().getRequestJson(context, infoStr, 3, 0, -1);
        String result = ApkSizeUtil.sendPostData(updateUrlPath, requestJson);
        Logger2.logInfo(TAG, "queryUpdate: result : " + result);

        // sendPostData signals a transport failure with the literal string "-1", which maps
        // straight to status 16.
        if ("-1".equals(result)) {
            return 16;
        }

        String configInfoStr = "";
        JSONObject configInfoJson = null;
        // code starts at -1 and configInfoJson at null, so a reply that fails to parse, or that
        // has no "code", ends in the final else branch and returns 16.
        int code = -1;
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("code")) {
                code = json.getInt("code");
            }
            String msg = "";
            if (json.has("msg")) {
                msg = json.getString("msg");
            }
            if (json.has("data")) {
                configInfoJson = json.getJSONObject("data");
                configInfoStr = configInfoJson.toString();
                // Stored as received; it is overwritten below when allow_unifix or
                // forced_installation is changed, and in matchConfigInfo when new_apk_name is
                // filled in.
                ShareFunc.setPropStr("config_info_str", configInfoStr);
            }
            Logger2.logInfo(TAG, "queryUpdate code | msg | configInfoStr : " + code + " | " + msg + " | " + configInfoStr);
        } catch (Exception e) {
            Logger2.logError(TAG, "queryUpdate Exception: " + e.getMessage());
        }

        // 忽略的版本且hash一致时关闭本次更新，否则记录版本与hash
        if (code == 200 && configInfoJson != null) {
            try {
                // Example: the server offers version 120, the version file has ignore_ver 120, and
                // its "120" entry equals the server's new_apk_md5. Then allow_unifix is forced to
                // 0, so matchConfigInfo later fails with NOT_ALLOW_UNIFIX and the query returns 1.
                // If the stored hash differs, the ignore is cleared, because the same version code
                // now carries a different build.
                int newApkVersionCode = configInfoJson.optInt("new_apk_version_code");
                String newApkMd5 = configInfoJson.optString("new_apk_md5");
                int ignoreVer;
                if (context == null) {
                    ignoreVer = 0;
                } else {
                    ignoreVer = VerInfoStore.readVerJson(VerInfoStore.getApkVerFile(context)).optInt("ignore_ver");
                }
                String recordedMd5;
                if (context == null) {
                    recordedMd5 = null;
                } else {
                    recordedMd5 = VerInfoStore.readVerJson(VerInfoStore.getApkVerFile(context)).optString(String.valueOf(newApkVersionCode));
                }
                if (ignoreVer != 0 && ignoreVer == newApkVersionCode) {
                    if (newApkMd5.equals(recordedMd5)) {
                        configInfoJson.put("allow_unifix", 0);
                        configInfoStr = configInfoJson.toString();
                        ShareFunc.setPropStr("config_info_str", configInfoStr);
                        Logger2.logVerbose(TAG, newApkVersionCode + " is ignored");
                    } else {
                        VerInfoStore.setApkIgnoreVersion(context, 0);
                    }
                }
                // A hash is stored only for a non-zero version with a non-empty md5 that differs
                // from what was stored, so an unchanged build is not written again.
                if (newApkVersionCode != 0 && (!"".equals(newApkMd5) && !newApkMd5.equals(recordedMd5))) {
                    VerInfoStore.updateApkHash(context, newApkVersionCode, newApkMd5);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger2.logError(TAG, "queryUpdate -> record version & hash, e: " + e.getMessage());
            }
            try {
                // optInt yields 0 when the key is absent, which matches the reset value set at the
                // top of the query.
                ShareFunc.setPropInt("download_behavior", configInfoJson.optInt("download_behavior"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Works out whether a so-only fix applies; the so version code comes from the so config,
        // or from the current version code when that config has no value.
        if (SoFixUtils.getSdkEnabled()) {
            try {
                int currentVersionCode = ShareFunc.getPropInt("version_code", 0);
                String currentVersionName = ShareFunc.getPropStr("version_name", "");
                int baseVersionCode = ShareFunc.getPropInt("base_version_code", 0);
                Object soVersionValue = SoFixUtils.getSoConfigInfoByKey(context, "so_version_code");
                int soVersionCode;
                if (soVersionValue == null) {
                    soVersionCode = currentVersionCode;
                } else {
                    soVersionCode = (Integer) soVersionValue;
                }
                int newApkVersionCode;
                String newApkVersionName;
                if (configInfoJson != null) {
                    newApkVersionCode = configInfoJson.getInt("new_apk_version_code");
                    newApkVersionName = configInfoJson.getString("new_apk_version_name");
                    // The target version falls back to the running one when the server says
                    // pre-download, disallows the update, or sends version 0. getInt throws when
                    // any of these keys is missing, and the catch below then leaves is_so_fix_flag
                    // untouched for this call.
                    if (configInfoJson.getInt("pre_download") == 1 || (configInfoJson.getInt("allow_unifix") == 0 || newApkVersionCode == 0)) {
                        newApkVersionCode = currentVersionCode;
                        newApkVersionName = currentVersionName;
                    }
                } else {
                    newApkVersionCode = currentVersionCode;
                    newApkVersionName = currentVersionName;
                }
                boolean supportedApi;
                // Only API levels 21 to 36 inclusive are treated as supported for so fixing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= 36) {
                    supportedApi = true;
                } else {
                    supportedApi = false;
                }
                int soFixFlag;
                // A flag other than -1 comes only from handleVersionConflict, and only when the
                // API is in range, all three version codes are non-zero and the ABI is known. An
                // unknown ABI also sends a failure report built from codes 10 and 1.
                if (supportedApi && currentVersionCode != 0 && soVersionCode != 0 && baseVersionCode != 0) {
                    String currentAbi = SoFixUtils.getCurrentAbi(context);
                    Logger2.logVerbose(TAG, "currentAbi= " + currentAbi);
                    if (currentAbi != null) {
                        soFixFlag = SoFixUtils.handleVersionConflict(context, SoFixUtils.soConfigExists(context), soVersionCode, baseVersionCode, newApkVersionCode);
                    } else {
                        SoFixUtils.reportStatus(context, 0, soVersionCode, -1, -1, SoFixUtils.buildFailureCode(10, 1));
                        soFixFlag = -1;
                    }
                } else {
                    soFixFlag = -1;
                }
                Logger2.logInfo(TAG, "supportedApi: " + supportedApi + " flag: " + soFixFlag + " currentVersionCode: " + currentVersionCode
                        + " currentVersionName " + currentVersionName + " soVersionCode: " + soVersionCode + "  newApkVersionCode: " + newApkVersionCode
                        + " newApkVersionName " + newApkVersionName);
                // When so fixing applies, a flag of 1 also writes forced_installation 1 into the
                // config, and matchConfigInfo later copies that into the forced_installation prop.
                if (supportedApi && soFixFlag != -1) {
                    ShareFunc.setPropInt("is_so_fix_flag", 1);
                    ShareFunc.setPropInt("is_so_fix_force_flag", soFixFlag);
                    ShareFunc.setPropInt("so_fix_current_run_version", currentVersionCode);
                    ShareFunc.setPropInt("so_fix_new_run_version_code", newApkVersionCode);
                    ShareFunc.setPropStr("so_fix_new_run_version_name", newApkVersionName);
                    if (soFixFlag == 1 && configInfoJson != null) {
                        configInfoJson.put("forced_installation", 1);
                        configInfoStr = configInfoJson.toString();
                        ShareFunc.setPropStr("config_info_str", configInfoStr);
                    }
                } else {
                    ShareFunc.setPropInt("is_so_fix_flag", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Main path: the server answered 200 with a non-empty data object. Any other combination
        // skips to the fallback handling after this block.
        if (code == 200 && !TextUtils.isEmpty(configInfoStr)) {
            // For the base version, the returned config replaces the local file only if a local
            // config survived above. Status 9 is returned together with a patch event unless the
            // server also sets pre_download.
            if (VerifyInfoUtils.getIntAttribute("is_base_version_code", configInfoStr, 0) == 1) {
                if (hasLocalConfig) {
                    FileUtils.createFile(directory, "unifixApkConfig.info", configInfoStr);
                }
                if (VerifyInfoUtils.getIntAttribute("pre_download", configInfoStr, 0) != 1) {
                    UniFixUtils.callbackPatchEvent(
                            1,
                            ShareFunc.getPropInt("base_version_code", 1),
                            ShareFunc.getPropStr("base_version_name"),
                            true
                    );
                    return 9;
                } else {
                    Logger2.logInfo(TAG, "pre-download status and is_base_version_code == 1");
                }
            }

            // The checks against local files run only when a local config still exists after the
            // base-version cleanup.
            if (hasLocalConfig) {
                Logger2.logInfo("UniSDK VerifyInfoUtils", "isExistUniFixApplicationInfo");
                if (VerifyInfoUtils.getUniFixFile(context, "unifixApplication.info") != null) {
                    String applicationInfoStr = VerifyInfoUtils.readFileInfo(directory + File.separator + "unifixApplication.info");
                    if (!TextUtils.isEmpty(applicationInfoStr)) {
                        // A crash-backup value of 3 overrides application_match_failed, so the
                        // crash path is taken even if the primary flag was reset.
                        int matchApplication = VerifyInfoUtils.getIntAttribute("application_match_failed", applicationInfoStr, 0);
                        int matchApplicationCrash = VerifyInfoUtils.getIntAttribute("application_match_failed_crash_backup", applicationInfoStr, 0);
                        Logger2.logVerbose(TAG, "matchFailedCrashBackup: " + matchApplicationCrash);
                        if (matchApplicationCrash == 3) {
                            matchApplication = 3;
                        }

                        // Value 1 prunes the directory down to the fixed info files. No config is
                        // passed, so the downloaded APK folder is removed too.
                        if (1 == matchApplication) {
                            deleteNeedlessFile(directory, null, null);
                        } else if (3 == matchApplication) {
                            Logger2.logInfo(TAG, "crash time more than 3, Perform the delete logic or request the full package download");
                            // Value 3: if the failing update is the same one the server offers
                            // again, a report is posted and the uncontrollable-version endpoint is
                            // asked instead, with delete set so the directory is pruned. Result
                            // mapping: 10 and 17 become 15, 14 stays 14, 16 stays 16, 18 stays 18,
                            // and anything else gives -1. If the offer differs, the directory is
                            // pruned and checking goes on.
                            boolean applicationMatchResult = matchCrashMoreThan3VerInfo(applicationInfoStr, configInfoStr);
                            Logger2.logInfo(TAG, "match crash more than 3 version info : " + applicationMatchResult);
                            if (applicationMatchResult) {
                                try {
                                    PostRequestHelper.getInstance().sendPostRequest(context, ShareFunc.getPropStr("post_url_path", ""), 9, new JSONObject(configInfoStr).optInt("new_apk_version_code"), 3);
                                } catch (Throwable th) {
                                }
                                int checkResultStatus = handleUncontrollableVer(requestJson, directory, infoStr, true);
                                if (10 == checkResultStatus) {
                                    return 15;
                                }

                                if (14 == checkResultStatus) {
                                    return 14;
                                }

                                switch (checkResultStatus) {
                                    case 16:
                                        return 16;
                                    case 17:
                                        return 15;
                                    case 18:
                                        return 18;
                                    default:
                                        return -1;
                                }
                            } else {
                                deleteNeedlessFile(directory, null, null);
                            }
                        }

                        // A recorded fix failure for the very same diff_md5 and new_apk_md5
                        // returns 8 so that the failing patch is not tried again. The local APK
                        // folder is kept by passing infoStr to the prune.
                        int applicationFixFaile = VerifyInfoUtils.getIntAttribute("application_fix_failed", applicationInfoStr, 0);
                        if (1 == applicationFixFaile) {
                            String serverMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", configInfoStr, "");
                            String localMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", infoStr, "");
                            if (!TextUtils.isEmpty(serverMd5) && !TextUtils.isEmpty(localMd5) && serverMd5.equals(localMd5)) {
                                String serverApkMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", configInfoStr, "");
                                String localApkMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", infoStr, "");
                                if (!TextUtils.isEmpty(serverApkMd5) && !TextUtils.isEmpty(localApkMd5) && serverApkMd5.equals(localApkMd5)) {
                                    Logger2.logInfo(TAG, "It has failed once");
                                    deleteNeedlessFile(directory, infoStr, null);
                                    return 8;
                                }
                            }
                        }
                    }
                }

                // If the patched APK already sits in the md5Str(new_apk_md5) folder and the server
                // still offers the same diff and APK, the two configs are merged into
                // unifixApkConfig.info and 2 is returned without another download.
                String newApkNamePath = VerifyInfoUtils.getStringAttribute("new_apk_name", infoStr, "");
                String newApkMd5Path = VerifyInfoUtils.getStringAttribute("new_apk_md5", infoStr, "");
                if (!TextUtils.isEmpty(newApkNamePath) && !TextUtils.isEmpty(newApkMd5Path) && VerifyInfoUtils.isExistUniFixApk(directory + File.separator + DataInfoUtil.md5Str(newApkMd5Path), newApkNamePath)) {
                    String serverMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", configInfoStr, "");
                    String localMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", infoStr, "");
                    if (!TextUtils.isEmpty(serverMd5) && !TextUtils.isEmpty(localMd5) && serverMd5.equals(localMd5)) {
                        String serverApkMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", configInfoStr, "");
                        String localApkMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", infoStr, "");
                        if (!TextUtils.isEmpty(serverApkMd5) && !TextUtils.isEmpty(localApkMd5) && serverApkMd5.equals(localApkMd5)) {
                            Logger2.logInfo(TAG, "queryUpdate already exist");
                            FileUtils.createFile(directory, "unifixApkConfig.info", VerifyInfoUtils.mergeJsonString(infoStr, configInfoStr));
                            deleteNeedlessFile(directory, infoStr, null);
                            return 2;
                        }
                    }
                }
            }

            boolean matchResult = matchConfigInfo(configInfoStr, context);
            try {
                SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
                if (sdkBase != null) {
                    SdkBase unifixBase = sdkBase.getSdkInstMap().get("channel_unifix");
                    if (unifixBase != null) {
                        JSONObject jSONObj = new JSONObject();
                        jSONObj.put("channel", "channel_unifix");
                        jSONObj.put("methodId", "queryUpdateApkMatch");
                        jSONObj.put("code", UniFixStatusReporter.lastError.code);
                        jSONObj.put("errMsg", UniFixStatusReporter.lastError.toString().toLowerCase(Locale.ROOT));
                        unifixBase.extendFuncCall(jSONObj.toString());
                    }
                }
            } catch (Throwable th) {
                if (Logger2.DEBUG_ENABLED) {
                    th.printStackTrace();
                }
            }

            // A failed match prunes the directory but keeps the folder of the APK named in the
            // local config, then returns 1.
            if (!matchResult) {
                Logger2.logInfo(TAG, "Failed to match the configuration file");
                deleteNeedlessFile(directory, infoStr, null);
                return 1;
            }

            // Pre-download reuse: when the pre-download info has the same diff_md5 and new_apk_md5
            // as the server config, that info is refreshed with the server fields. The call then
            // returns 11, or 12 when an overlay install has its APK ready.
            if (VerifyInfoUtils.isExistUniFixPreDownloadInfo(context)) {
                String preDownloadInfoStr = VerifyInfoUtils.readFileInfo(directory + File.separator + "unifixPreDownload.info");
                if (!TextUtils.isEmpty(preDownloadInfoStr)) {
                    String diffMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", configInfoStr, "");
                    String diffMd5Pre = VerifyInfoUtils.getStringAttribute("diff_md5", preDownloadInfoStr, "");
                    if (!UniFixUtils.isNullOrNil(diffMd5, diffMd5Pre) && diffMd5.equals(diffMd5Pre)) {
                        String newApkMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", configInfoStr, "");
                        String newApkMd5Pre = VerifyInfoUtils.getStringAttribute("new_apk_md5", preDownloadInfoStr, "");
                        if (!UniFixUtils.isNullOrNil(newApkMd5, newApkMd5Pre) && newApkMd5.equals(newApkMd5Pre)) {
                            Logger2.logInfo(TAG, "pre-download has been performed");
                            FileUtils.createFile(directory, "unifixPreDownload.info", VerifyInfoUtils.mergeJsonString(preDownloadInfoStr, configInfoStr));
                            String apkName = VerifyInfoUtils.getStringAttribute("new_apk_name", configInfoStr, "");
                            boolean isOverlayInstall = false;
                            // With online_status set and overlay_installation 0, an already
                            // present APK is promoted: the merged info becomes
                            // unifixApkConfig.info and patch event 2 is raised.
                            if (VerifyInfoUtils.getIntAttribute("online_status", configInfoStr, 0) != 0) {
                                if (VerifyInfoUtils.getIntAttribute("overlay_installation", configInfoStr, 0) == 0) {
                                    String apkDir = directory + File.separator + DataInfoUtil.md5Str(newApkMd5);
                                    if (VerifyInfoUtils.isExistUniFixApk(apkDir, apkName)) {
                                        FileUtils.createFile(directory, "unifixApkConfig.info", VerifyInfoUtils.mergeJsonString(preDownloadInfoStr, configInfoStr));
                                        UniFixUtils.callbackPatchEvent(
                                                2,
                                                ShareFunc.getPropInt("new_apk_version_code", 1),
                                                ShareFunc.getPropStr("new_apk_version_name"),
                                                true
                                        );
                                        // 统计lib目录下首个子目录中的so文件数量
                                        try {
                                            File soDir = new File(apkDir, "lib");
                                            // If lib is missing or has no subdirectory, the
                                            // exception is caught and split_apk_lib_sum is not
                                            // written; status 11 is still returned.
                                            String[] files = soDir.listFiles()[0].list();
                                            int soCount = 0;
                                            for (String fileName : files) {
                                                if (fileName.startsWith("lib") && fileName.endsWith(".so")) {
                                                    soCount++;
                                                }
                                            }
                                            FileUtils.writeUnifixOtherInfo(UniFixUtils.getDir(context), "split_apk_lib_sum", Integer.valueOf(soCount));
                                        } catch (Throwable th) {
                                            th.printStackTrace();
                                        }
                                    }
                                } else if (VerifyInfoUtils.isExistUniFixApk(directory + File.separator + DataInfoUtil.md5Str(newApkMd5), apkName)) {
                                    Logger2.logInfo(TAG, "pre_download overlay install");
                                    isOverlayInstall = true;
                                }
                            }
                            // The pre-download info and the APK folder are both put on the
                            // keep-list so that the prune does not throw away the downloaded data.
                            List<String> cacheFiles = new ArrayList<>();
                            cacheFiles.add("unifixPreDownload.info");
                            String newApkMd5Str = VerifyInfoUtils.getStringAttribute("new_apk_md5", configInfoStr, "");
                            if (!TextUtils.isEmpty(newApkMd5Str)) {
                                cacheFiles.add(DataInfoUtil.md5Str(newApkMd5Str));
                            }
                            deleteNeedlessFile(directory, infoStr, cacheFiles);
                            if (isOverlayInstall) {
                                return 12;
                            }
                            return 11;
                        }
                    }
                }
            }

            List<String> cacheFiles = new ArrayList<>();
            Logger2.logInfo("UniSDK VerifyInfoUtils", "isExistUniFixOtherInfo");
            boolean isRetryPatch = false;

            // unifixOther.info holds the state of the previous attempt; handleOverlayInstall can
            // end the query at once with 13 or 14.
            if (VerifyInfoUtils.getUniFixFile(context, "unifixOther.info") != null) {
                String infoStrIndex = VerifyInfoUtils.readFileInfo(directory + File.separator + "unifixOther.info");
                String diffName = VerifyInfoUtils.getStringAttribute("diff_name", infoStrIndex, "");
                if (!TextUtils.isEmpty(infoStrIndex)) {
                    int overlayResult = handleOverlayInstall(infoStrIndex, configInfoStr, infoStr, directory);
                    if (overlayResult == 13) {
                        return 13;
                    }
                    if (overlayResult == 14) {
                        return 14;
                    }
                    int retryPatch = VerifyInfoUtils.getIntAttribute("IS_RETRY_PATCH", infoStrIndex, 0);
                    // 999 is used as a sentinel for an absent record_unifix_status. Example: with
                    // neither key present the status falls through to unifix_status and ends as 3.
                    int unifixStatus = VerifyInfoUtils.getIntAttribute("record_unifix_status", infoStrIndex, 999);
                    Logger2.logInfo(TAG, "local unifixStatus :  " + unifixStatus);
                    if (unifixStatus == 999) {
                        unifixStatus = VerifyInfoUtils.getIntAttribute("unifix_status", infoStrIndex, 3);
                    }
                    Logger2.logInfo(TAG, "local real unifixStatus :  " + unifixStatus);
                    // Status 2 with all six fields matching: without a retry flag the query
                    // returns 7. With the flag, the existing diff file is kept only if its md5
                    // equals the recorded diff_md5, and the query then returns 6.
                    if (unifixStatus == 2 && matchOtherInfo(infoStrIndex, configInfoStr)) {
                        if (retryPatch != 1) {
                            deleteNeedlessFile(directory, infoStr, null);
                            return 7;
                        }
                        if (new File(directory + File.separator + diffName).exists()) {
                            String localDiffMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", infoStrIndex, "");
                            String diffFileMd5 = FileUtils.getFileMd5(directory + File.separator + diffName);
                            if (!TextUtils.isEmpty(diffFileMd5) && localDiffMd5.equals(diffFileMd5)) {
                                cacheFiles.add(diffName);
                                isRetryPatch = true;
                            }
                        }
                    }
                    // Otherwise a partially downloaded diff is looked for. It is the first file
                    // whose name contains diffName, unless DownloadSizeChecker names a temp file.
                    // Note that an empty diffName matches the first listed file. It is kept only
                    // when the local and server diff_md5 agree.
                    if (!cacheFiles.contains(diffName)) {
                        String indexPathDir = "";
                        File dir3 = new File(directory);
                        for (File file : dir3.listFiles()) {
                            Logger2.logInfo(TAG, "file name : " + file.getName());
                            if (file.getName().contains(diffName)) {
                                indexPathDir = file.getName();
                                break;
                            }
                        }

                        String diffTempFileName = DownloadSizeChecker.getDiffTempFileName(context, diffName, VerifyInfoUtils.getStringAttribute("diff_address", configInfoStr, ""), VerifyInfoUtils.getIntAttribute("diff_size", configInfoStr, 0));
                        Logger2.logInfo(TAG, "diffTempFileName : " + diffTempFileName);

                        if (!TextUtils.isEmpty(diffTempFileName)) {
                            indexPathDir = diffTempFileName;
                        }

                        if (new File(directory + File.separator + indexPathDir).exists()) {
                            String indAppMd5Index = VerifyInfoUtils.getStringAttribute("diff_md5", infoStrIndex, "");
                            String apkMd5Str = VerifyInfoUtils.getStringAttribute("diff_md5", configInfoStr, "");
                            if (!TextUtils.isEmpty(indAppMd5Index) && indAppMd5Index.equals(apkMd5Str)) {
                                cacheFiles.add(indexPathDir);
                            }
                        }
                    }
                }
            }

            // In full-APK-only mode the md5Str(new_apk_md5) folder is kept so that a partly
            // downloaded full APK survives the prune.
            if (fullApkOnly && !TextUtils.isEmpty(configInfoStr)) {
                String newApkMd5Other = VerifyInfoUtils.getStringAttribute("new_apk_md5", configInfoStr, "");
                if (!TextUtils.isEmpty(newApkMd5Other)) {
                    String apkNameIndex = DataInfoUtil.md5Str(newApkMd5Other);
                    Logger2.logInfo(TAG, "deleteNeedlessFile: newApkMd5 = " + apkNameIndex);
                    cacheFiles.add(apkNameIndex);
                }
            }

            // The final prune keeps the fixed info files, the collected cache files and the local
            // config's APK folder. The background image address is then passed on before 0, or 6
            // for a retry, is returned.
            deleteNeedlessFile(directory, infoStr, cacheFiles);
            DynamicBgImageUtil.setDynamicBgImage(VerifyInfoUtils.getStringAttribute("background_image_download_address", configInfoStr, ""));
            if (isRetryPatch) {
                return 6;
            }
            return 0;
        }

        Logger2.logInfo(TAG, "Failed to get the configuration file");
        // Fallback for a missing or non-200 config. 425 sets is_rollback in the info file and
        // returns 3. 410 asks the uncontrollable-version endpoint and passes 10, 14 and 16 to 18
        // through, while its other results give 3. A bare 200 with empty data gives -1, and any
        // other code gives 16.
        if (code == 425) {
            FileUtil.putInfoValue(UniFixUtils.getDir(context), "is_rollback", 1);
        } else if (code == 410) {
            int uncontrollableVerResult = handleUncontrollableVer(requestJson, directory, infoStr, false);
            if (uncontrollableVerResult == 10) {
                return 10;
            }
            if (uncontrollableVerResult == 14) {
                return 14;
            }
            switch (uncontrollableVerResult) {
                case 16:
                    return 16;
                case 17:
                    return 17;
                case 18:
                    return 18;
            }
        } else if (code == 200) {
            Logger2.logVerbose(TAG, "queryUpdate -> only code=200");
            return -1;
        } else {
            return 16;
        }
        return 3;
    }

    /**
     * Asks the uncontrollable-version endpoint for a full APK, using the same request body. An
     * empty endpoint gives -1 and a transport failure gives 16, with an optional prune first. Only
     * code 200 with is_overlay_update 1, a non-empty address and md5 and a non-zero size reaches a
     * real decision. A previous overlay install of the same file, still on disk, returns 18 when
     * it was optional and 14 otherwise. Beyond that, forced_installation 0 gives 17 and anything
     * else gives 10.
     */
    private static int handleUncontrollableVer(String requestJson, String directory, String infoStr, boolean delete) {
        Logger2.logInfo(TAG, "handleUncontrollableVer requestJson : " + requestJson);

        String url = ShareFunc.getPropStr("get_uncontrollable_url_path", "");
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        String resultUncontrollable = ApkSizeUtil.sendPostData(url, requestJson);
        Logger2.logInfo(TAG, "queryUpdate: resultUncontrollable : " + resultUncontrollable);
        if ("-1".equals(resultUncontrollable)) {
            if (delete) {
                deleteNeedlessFile(directory, null, null);
            }
            return 16;
        }

        int codeUncon = -1;
        String msgUncon = "";
        String infoUncon = "";
        int forcedInstallation = 0;
        int downloadBehavior = 0;
        int unforcePromptUpdate = 1;
        String bgUrl = "";

        try {
            JSONObject jsonUncon = new JSONObject(resultUncontrollable);
            if (jsonUncon.has("code")) {
                codeUncon = jsonUncon.getInt("code");
            }
            if (jsonUncon.has("msg")) {
                msgUncon = jsonUncon.getString("msg");
            }

            if (jsonUncon.has("data")) {
                JSONObject jsonData = jsonUncon.getJSONObject("data");
                infoUncon = jsonData.toString();
                // getJSONObject throws when data has no config object; the catch below then
                // returns -1.
                JSONObject config = jsonData.getJSONObject("config");
                // The default of -1 means a missing forced_installation is treated as forced: it
                // is not 0, so the method ends in 10 and overlay_update_optional becomes 0.
                forcedInstallation = config.optInt("forced_installation", -1);
                downloadBehavior = config.optInt("download_behavior", 0);
                ShareFunc.setPropInt("new_full_apk_version_code", config.optInt("new_apk_version_code", 0));
                ShareFunc.setPropInt("latest_download_fault_tolerance", config.optInt("fault_tolerance", 0));
                ShareFunc.setPropStr("new_full_apk_version_name", config.optString("new_apk_version_name"));
                bgUrl = config.optString("background_image_download_address");
                unforcePromptUpdate = config.optInt("unforce_prompt_update", 1);
            }
            Logger2.logInfo(TAG, "queryUpdate codeUncon | msgUncon | infoUncon : " + codeUncon + " | " + msgUncon + " | " + infoUncon);
        } catch (Exception e) {
            Logger2.logError(TAG, "queryUpdate Exception: " + e.getMessage());
            return -1;
        }

        if (codeUncon == 200) {
            int isOverlayUpdateUncon = VerifyInfoUtils.getIntAttribute("is_overlay_update", infoUncon, 0);
            ShareFunc.setPropInt("is_overlay_update", isOverlayUpdateUncon);

            if (isOverlayUpdateUncon == 1) {
                String apkDownloadAddressUncon = VerifyInfoUtils.getStringAttribute("apk_download_address", infoUncon, "");
                ShareFunc.setPropStr("apk_download_address", apkDownloadAddressUncon);

                int apkSizeUncon = VerifyInfoUtils.getIntAttribute("apk_size", infoUncon, 0);
                ShareFunc.setPropInt("apk_size", apkSizeUncon);

                String apkMd5Uncon = VerifyInfoUtils.getStringAttribute("apk_md5", infoUncon, "");
                ShareFunc.setPropStr("apk_md5", apkMd5Uncon);
                ShareFunc.setPropStr("new_apk_md5", apkMd5Uncon);
                String uniFixExpressionUncon = DataInfoUtil.md5Str(apkMd5Uncon);
                ShareFunc.setPropStr("new_apk_md5_hex", uniFixExpressionUncon);
                ShareFunc.setPropInt("overlay_update_optional", forcedInstallation == 0 ? 1 : 0);

                if (!UniFixUtils.isNullOrNil(apkDownloadAddressUncon, apkMd5Uncon) && apkSizeUncon != 0) {
                    List<String> cacheFilesUncon = new ArrayList<>();
                    cacheFilesUncon.add(uniFixExpressionUncon);
                    // With delete set, no config is passed, so only the fixed info files and the
                    // new APK folder survive. Otherwise the local config's APK folder is kept too.
                    deleteNeedlessFile(directory, delete ? null : infoStr, cacheFilesUncon);

                    ShareFunc.getPropStr("config_info_str", "");
                    String infoOther = VerifyInfoUtils.readFileInfo(directory + File.separator + "unifixOther.info");

                    String fileName;
                    try {
                        URL urlUncon = new URL(apkDownloadAddressUncon);
                        // The file name is the part of the URL path after the last separator, for
                        // example "/dl/game.apk" gives "game.apk". A malformed URL returns -1
                        // after the prune has already run.
                        fileName = urlUncon.getFile().substring(urlUncon.getFile().lastIndexOf(File.separatorChar) + 1);
                        ShareFunc.setPropStr("apk_name", fileName);
                        ShareFunc.setPropStr("new_apk_name", fileName);
                    } catch (MalformedURLException e) {
                        return -1;
                    }

                    // The full-APK route turns off so fixing for this query.
                    ShareFunc.setPropInt("is_so_fix_flag", 0);
                    if (!TextUtils.isEmpty(bgUrl)) {
                        DynamicBgImageUtil.setDynamicBgImage(bgUrl);
                    }
                    ShareFunc.setPropInt("unforce_prompt_update", unforcePromptUpdate);

                    if (VerifyInfoUtils.getIntAttribute("overlay_install_status", infoOther, 0) != 0) {
                        String newApkNameOther = VerifyInfoUtils.getStringAttribute("new_apk_name", infoOther, "");
                        String indAppMd5Other = VerifyInfoUtils.getStringAttribute("new_apk_md5", infoOther, "");
                        if (!UniFixUtils.isNullOrNil(newApkNameOther, indAppMd5Other) && newApkNameOther.equals(fileName) && indAppMd5Other.equals(apkMd5Uncon)
                                && VerifyInfoUtils.isExistUniFixApk(directory + File.separator + DataInfoUtil.md5Str(apkMd5Uncon), fileName)) {
                            Logger2.logInfo(TAG, "handleUncontrollableVer directly overlay install");
                            if (1 == VerifyInfoUtils.getIntAttribute("overlay_update_optional", infoOther, 0)) {
                                return 18;
                            }
                            return 14;
                        }
                    }

                    if (forcedInstallation == 0) {
                        Logger2.logVerbose(TAG, "handleUncontrollableVer downloadBehavior = " + downloadBehavior);
                        ShareFunc.setPropInt("download_behavior", downloadBehavior);
                        return 17;
                    }
                    return 10;
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the new APK from the installed base APK and a diff file. It needs the new_apk_name
     * and new_apk_md5 props set by matchConfigInfo and writes into UniFixUtils.getNewApkDir. It
     * returns true only when the patcher reports 0.
     */
    private boolean tryPatchApk(Context context, String diffFilePath, Handler handler) {
        Logger2.logInfo(TAG, "tryPatchApk...");
        String oldApkPath = DataInfoUtil.getBaseApkPath(context);
        Logger2.logInfo(TAG, "tryPatchApk oldApkPath : " + oldApkPath);

        if (TextUtils.isEmpty(oldApkPath)) {
            return false;
        }
        if (TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_name", ""))) {
            return false;
        }
        if (TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_md5", ""))) {
            return false;
        }

        String newApkDirPath = UniFixUtils.getNewApkDir(context);
        File newApkDir = new File(newApkDirPath);
        if (!newApkDir.exists()) {
            newApkDir.mkdirs();
        }

        String uniFixApkPath = newApkDirPath + File.separator + ShareFunc.getPropStr("new_apk_name");
        // Defaults to 1 when unset; it is passed to the progress task together with the growing
        // output file.
        int newApkSize = ShareFunc.getPropInt("new_apk_size", 1);
        Logger2.logVerbose(TAG, "tryPatchApk newApkSize: " + newApkSize);
        Logger2.logVerbose(TAG, "tryPatchApk uniFixApkPath: " + uniFixApkPath);

        // Progress 0 is sent first; the timer then fires ApkPatchProgressTask every 1.5 s,
        // starting after 1.5 s, until the blocking patch call returns.
        if (handler != null) {
            File newApkNameFile = new File(uniFixApkPath);
            Message message = Message.obtain();
            message.what = UniFixHandlerThread.MSG_PATCH_PROGRESS;
            message.arg1 = 0;
            handler.sendMessage(message);

            // 启动定时器以实时更新合包进度
            patchTimer = new Timer();
            patchTimer.schedule(new ApkPatchProgressTask(this, newApkNameFile, newApkSize, handler), 1500, 1500);
        }

        TimeStatistics.patchStart = System.currentTimeMillis();

        int patchResultCode = -1;
        // diff_arithmetic 1 uses BsDiffPatcher with a temp folder under the external files dir,
        // and 2 uses PatchRaw. Any other value leaves the code at -1 and the method returns false.
        if (ShareFunc.getPropInt("diff_arithmetic", -1) == 1) {
            patchResultCode = BsDiffPatcher.patch(
                    oldApkPath,
                    diffFilePath,
                    uniFixApkPath,
                    context.getExternalFilesDir(null) + File.separator + "temp"
            );
        } else if (ShareFunc.getPropInt("diff_arithmetic", -1) == 2) {
            patchResultCode = PatchRaw.patch(oldApkPath, diffFilePath, uniFixApkPath, null);
        }
        Logger2.logInfo(TAG, "tryPatchApk patchResult : " + patchResultCode);
        // The timer is cancelled before the result is handled, so no progress message arrives
        // after the final 100.
        if (patchTimer != null) {
            patchTimer.cancel();
        }
        patchTimer = null;

        // The raw code is kept in a prop and timing is reported for both success and failure.
        ShareFunc.setPropInt("patch_result_code", patchResultCode);
        boolean success = patchResultCode == 0;
        TimeStatistics.patchEnd = System.currentTimeMillis();
        TimeStatistics.report(success, false);

        if (patchResultCode == 0) {
            if (handler != null) {
                Message message = Message.obtain();
                message.what = UniFixHandlerThread.MSG_PATCH_PROGRESS;
                message.arg1 = 100;
                handler.sendMessage(message);
            }
            return true;
        }

        return false;
    }


    /**
     * Checks the server config against the installed app in a fixed order and stops at the first
     * failure. Failures set lastError and return false. Hash, signature, API and ABI failures also
     * send a filter report coded (11,1) to (11,4) or (10,1). Every accepted value is copied into a
     * ShareFunc prop, so on a false return the props hold only the fields checked before the
     * failure.
     */
    private boolean matchConfigInfo(String configInfoStr, Context context) {
        Logger2.logInfo(TAG, "matchConfigInfo...");
        // Used only as the body of filter reports.
        String apkConfigInfo = VerifyInfoUtils.getApkConfigInfo(context);

        if (TextUtils.isEmpty(configInfoStr) || context == null) {
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.EMPTY_UPDATE_CONFIG_OR_NULL_CONTEXT;
            return false;
        }

        int allowUniFix = VerifyInfoUtils.getIntAttribute("allow_unifix", configInfoStr, 0);
        if (allowUniFix == 0) {
            Logger2.logWarning(TAG, "matchConfigInfo: allowUniFix = " + allowUniFix);
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.NOT_ALLOW_UNIFIX;
            return false;
        }
        ShareFunc.setPropInt("allow_unifix", allowUniFix);

        int oldVerCode = UniFixUtils.getAppVersionCode(context);
        int oldApkVerCode = VerifyInfoUtils.getIntAttribute("old_apk_version_code", configInfoStr, 0);
        // When old_apk_version_code is missing (0), false is returned without touching lastError,
        // so the value forwarded by queryUpdate is whatever it held before.
        if (oldApkVerCode == 0 || oldVerCode != oldApkVerCode) {
            Logger2.logWarning(TAG, "matchConfigInfo: oldVerCode = " + oldApkVerCode);
            if (oldApkVerCode == 0) {
                return false;
            }
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.OLD_VER_CODE_NOT_MATCH;
            return false;
        }
        ShareFunc.setPropInt("old_apk_version_code", oldVerCode);

        String oldVerName = UniFixUtils.getAppVersionName(context);
        if (!VerifyInfoUtils.matchAttributeInfo(oldVerName, "old_apk_version_name", configInfoStr)) {
            Logger2.logWarning(TAG, "matchConfigInfo: oldVersionName = " + oldVerName);
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.OLD_VER_NAME_NOT_MATCH;
            return false;
        }
        ShareFunc.setPropStr("old_apk_version_name", oldVerName);

        int newApkVerCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", configInfoStr, 0);
        if (newApkVerCode == 0) {
            Logger2.logWarning(TAG, "matchConfigInfo: newApkVerCode is 0");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_NEW_VER_CODE;
            return false;
        }
        ShareFunc.setPropInt("new_apk_version_code", newApkVerCode);

        String newApkVerName = VerifyInfoUtils.getStringAttribute("new_apk_version_name", configInfoStr, "");
        if (TextUtils.isEmpty(newApkVerName)) {
            Logger2.logWarning(TAG, "matchConfigInfo: newApkVerName is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_NEW_VER_NAME;
            return false;
        }
        ShareFunc.setPropStr("new_apk_version_name", newApkVerName);

        // getApkHash returns a "#"-joined pair. Part 0 must match the server's old_apk_digest now,
        // and part 1 is kept for the diff_arithmetic 1 check. Example: local "a#b" and server
        // "a#c" pass here and fail later only if diff_arithmetic is 1. A value without "#" throws
        // on index 1 and is caught as CHECK_OLD_APK_HASH_EXCEPTION.
        String installApkPath = DataInfoUtil.getBaseApkPath(context);
        boolean hasSet = TextUtils.isEmpty(installApkPath) ? false : true;
        Logger2.logInfo(TAG, "oldApkPath: " + installApkPath);
        String diffHashStr = VerifyInfoUtils.getStringAttribute("old_apk_digest", configInfoStr, null);
        String lapkhash1 = null;
        String capkhash1 = null;
        if (!hasSet || TextUtils.isEmpty(diffHashStr)) {
            hasSet = false;
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INSUFFICIENT_HASH_COMPARISON_CONDITIONS;
        } else {
            try {
                String apkHash = ZipPrint.getApkHash(installApkPath, false);
                Logger2.logInfo(TAG, "has from local device: " + apkHash);
                Logger2.logInfo(TAG, "has from server config: " + diffHashStr);

                String[] lapkhashes = apkHash.split("#");
                String lapkhash0 = lapkhashes[0];
                lapkhash1 = lapkhashes[1];

                String[] capkhashes = diffHashStr.split("#");
                String capkhash0 = capkhashes[0];
                capkhash1 = capkhashes[1];

                if (!TextUtils.equals(lapkhash0, capkhash0)) {
                    Logger2.logWarning(TAG, "matchConfigInfo: oldApkHash not equal = " + lapkhash0 + " vs " + capkhash0);
                    UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.OLD_APK_HASH_NOT_MATCH;
                    hasSet = false;
                }
            } catch (Throwable th) {
                hasSet = false;
                th.printStackTrace();
                UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.CHECK_OLD_APK_HASH_EXCEPTION;
            }
        }

        // Every hash-related failure above is reported with the same code pair, (11,1).
        if (!hasSet) {
            reportFilter(context, apkConfigInfo, newApkVerCode, SoFixUtils.buildFailureCode(11, 1));
            return false;
        }

        String packageName = context.getPackageName();
        if (!VerifyInfoUtils.matchAttributeInfo(packageName, "bundle_identifier", configInfoStr)) {
            Logger2.logWarning(TAG, "matchConfigInfo: packageName = " + packageName);
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.PACKAGE_NAME_NOT_MATCH;
            return false;
        }
        ShareFunc.setPropStr("bundle_identifier", packageName);

        String channelId = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_CHANNEL_ID");
        if (!VerifyInfoUtils.matchAttributeInfo(channelId, "channel_id", configInfoStr)) {
            Logger2.logWarning(TAG, "matchConfigInfo: channelId = " + channelId);
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.CHANNEL_ID_NOT_MATCH;
            return false;
        }
        ShareFunc.setPropStr("channel_id", channelId);

        String project = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_PROJECT");
        if (!VerifyInfoUtils.matchAttributeInfo(project, "project", configInfoStr)) {
            Logger2.logWarning(TAG, "matchConfigInfo: project = " + project);
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.PROJECT_NOT_MATCH;
            return false;
        }
        ShareFunc.setPropStr("project", project);

        String appKey = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_APP_KEY");
        if (!VerifyInfoUtils.matchAttributeInfo(appKey, "appkey", configInfoStr)) {
            Logger2.logWarning(TAG, "matchConfigInfo: appkey = " + appKey);
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.UNIFIX_APP_KEY_NOT_MATCH;
            return false;
        }
        ShareFunc.setPropStr("appkey", appKey);

        // A server_name prop, when present, takes precedence over the manifest meta-data value.
        String serverName = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_SERVER_NAME");
        if (!ShareFunc.getPropStr("server_name", serverName).equals(serverName)) {
            serverName = ShareFunc.getPropStr("server_name", serverName);
        }
        if (!VerifyInfoUtils.matchAttributeInfo(serverName, "server_name", configInfoStr)) {
            Logger2.logWarning(TAG, "matchConfigInfo: server_name = " + serverName);
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.SERVER_NAME_NOT_MATCH;
            return false;
        }
        ShareFunc.setPropStr("server_name", serverName);

        String diffAddress = VerifyInfoUtils.getStringAttribute("diff_address", configInfoStr, "");
        String diffName = VerifyInfoUtils.getStringAttribute("diff_name", configInfoStr, "");
        if (TextUtils.isEmpty(diffAddress)) {
            Logger2.logWarning(TAG, "matchConfigInfo: ddurl is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_DIFF_ADDRESS;
            return false;
        }
        ShareFunc.setPropStr("diff_address", diffAddress);
        ShareFunc.setPropStr("diff_name", diffName);

        String diffMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", configInfoStr, "");
        if (TextUtils.isEmpty(diffMd5)) {
            Logger2.logWarning(TAG, "matchConfigInfo: dMd5 is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_DIFF_MD5;
            return false;
        }
        ShareFunc.setPropStr("diff_md5", diffMd5);

        String newApkMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", configInfoStr, "");
        if (TextUtils.isEmpty(newApkMd5)) {
            Logger2.logWarning(TAG, "matchConfigInfo: newApkMd5 is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_NEW_APK_MD5;
            return false;
        }
        ShareFunc.setPropStr("new_apk_md5", newApkMd5);
        String uniFixExpression = DataInfoUtil.md5Str(newApkMd5);
        ShareFunc.setPropStr("new_apk_md5_hex", uniFixExpression);

        int diffSize = VerifyInfoUtils.getIntAttribute("diff_size", configInfoStr, 0);
        if (diffSize == 0) {
            Logger2.logWarning(TAG, "matchConfigInfo: dSize is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_DIFF_SIZE;
            return false;
        }
        ShareFunc.setPropInt("diff_size", diffSize);

        int newApkSize = VerifyInfoUtils.getIntAttribute("new_apk_size", configInfoStr, 0);
        if (newApkSize == 0) {
            Logger2.logWarning(TAG, "matchConfigInfo: newApkSize is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_NEW_APK_SIZE;
            return false;
        }
        ShareFunc.setPropInt("new_apk_size", newApkSize);
        // Reset before the score check so that a previous query's full-only choice does not carry
        // over.
        fullApkOnly = false;

        int diffDownloadScore = VerifyInfoUtils.getIntAttribute("diff_download_score", configInfoStr, 0);
        int newApkDownloadScore = VerifyInfoUtils.getIntAttribute("new_apk_download_score", configInfoStr, 0);
        String newApkAddress = VerifyInfoUtils.getStringAttribute("new_apk_address", configInfoStr, "");
        // Example: diff score 80 and full score 60 with a non-empty address selects the full APK.
        // If either score is 0 or the address is empty, the diff route stays.
        if (diffDownloadScore != 0 && newApkDownloadScore != 0 && !TextUtils.isEmpty(newApkAddress) &&
                diffDownloadScore >= newApkDownloadScore
        ) {
            // 差分包评分不低于全量包评分时，直接下载全量包
            Logger2.logInfo(TAG, "Just download new full apk.");
            fullApkOnly = true;
            ShareFunc.setPropStr("new_apk_address", newApkAddress);
            ShareFunc.setPropInt("new_full_apk_version_code", newApkVerCode);
            ShareFunc.setPropStr("new_full_apk_version_name", newApkVerName);
        }

        // The long cast keeps the sum from overflowing int. For example, a 30,000,000-byte diff
        // plus a 120,000,000-byte APK needs 150,000,000 bytes, while full-only needs just
        // 120,000,000.
        long sumNeedSize;
        if (fullApkOnly) {
            sumNeedSize = newApkSize;
        } else {
            sumNeedSize = (long) diffSize + newApkSize;
        }
        long availableInternalMemorySize = UniFixUtils.getAvailableInternalMemorySize();
        Logger2.logInfo(TAG, "sumNeedSize: " + sumNeedSize);
        Logger2.logInfo(TAG, "availableInternalMemory: " + availableInternalMemorySize);
        boolean isSoFix = ShareFunc.getPropInt("is_so_fix_flag", 0) == 1;
        if (isSoFix) {
            // 计算so文件需要的存储空间
            long requirePureSoSize = DownloadSizeChecker.getCacheSoRemainingDownloadSize();
            if (requirePureSoSize > 0) {
                // 已经有so数据，判断纯so的剩余下载数据即可
                sumNeedSize += requirePureSoSize;
            } else {
                // 没有so数据，按半包+全量的总大小计算
                sumNeedSize += (long) (ShareFunc.getPropInt("half_size_of_all_so", 0)
                        + ShareFunc.getPropInt("size_of_all_so", 0));
            }
        }
        // The dialog is shown only while patchEnabled is true and disables itself right away, so
        // repeated queries do not stack dialogs. The context must be an Activity here for
        // runOnUiThread.
        if (sumNeedSize > availableInternalMemorySize) {
            if (isPatchEnabled()) {
                setPatchEnabled(false);
                ((Activity) context).runOnUiThread(
                        () -> showStorageDialog(context)
                );
            }
            Logger2.logWarning(TAG, "matchConfigInfo: availableInternalMemory smaller than sumNeedSize : " + availableInternalMemorySize + " | " + sumNeedSize);
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.STORAGE_NOT_ENOUGH;
            return false;
        }

        String oldApkMd5 = VerifyInfoUtils.getStringAttribute("old_apk_md5", configInfoStr, "");
        // old_apk_md5 is optional; it is stored only when the server sent a value.
        if (!"".equals(oldApkMd5) && !TextUtils.isEmpty(oldApkMd5)) {
            ShareFunc.setPropStr("old_apk_md5", oldApkMd5);
        }

        String newApkName = VerifyInfoUtils.getStringAttribute("new_apk_name", configInfoStr, "");
        // Example: new_apk_md5 "abc" with no name gives "abc.apk". The rewritten string reaches
        // config_info_str, but the caller's own configInfoStr stays unchanged, since Java passes
        // the reference by value.
        if (TextUtils.isEmpty(newApkName)) {
            Logger2.logWarning(TAG, "matchConfigInfo: newApkName is null, use newApkMd5 splicing");
            newApkName = newApkMd5 + ".apk";
            configInfoStr = VerifyInfoUtils.addKeyToJson(configInfoStr, "new_apk_name", newApkName);
            ShareFunc.setPropStr("config_info_str", configInfoStr);
        }
        ShareFunc.setPropStr("new_apk_name", newApkName);

        ShareFunc.setPropInt("forced_installation", VerifyInfoUtils.getIntAttribute("forced_installation", configInfoStr, 0));

        // Absence is detected by the -1 default, so 0 and any other value sent by the server are
        // both accepted.
        int overlayInstallation = VerifyInfoUtils.getIntAttribute("overlay_installation", configInfoStr, -1);
        if (-1 == overlayInstallation) {
            Logger2.logWarning(TAG, "matchConfigInfo: overlayInstallation is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_OVERLAY_INSTALLATION_CODE;
            return false;
        }
        ShareFunc.setPropInt("overlay_installation", overlayInstallation);
        ShareFunc.setPropInt("forced_wifi", VerifyInfoUtils.getIntAttribute("forced_wifi", configInfoStr, 0));
        ShareFunc.setPropInt("unforced_wifi", VerifyInfoUtils.getIntAttribute("unforced_wifi", configInfoStr, 0));
        // unforce_prompt_update and network_limitation default to 1 when missing, unlike the other
        // prompt fields, which default to 0.
        ShareFunc.setPropInt("unforce_prompt_update", VerifyInfoUtils.getIntAttribute("unforce_prompt_update", configInfoStr, 1));
        ShareFunc.setPropInt("prompt_network", VerifyInfoUtils.getIntAttribute("prompt_network", configInfoStr, 0));
        ShareFunc.setPropInt("prompt_after", VerifyInfoUtils.getIntAttribute("prompt_after", configInfoStr, 0));
        ShareFunc.setPropInt("network_limitation", VerifyInfoUtils.getIntAttribute("network_limitation", configInfoStr, 1));

        int notificationPrompt = VerifyInfoUtils.getIntAttribute("notification_prompt", configInfoStr, 0);
        ShareFunc.setPropInt("notification_prompt", notificationPrompt);
        if (notificationPrompt == 1) {
            ShareFunc.setPropStr("prompt_title", VerifyInfoUtils.getStringAttribute("prompt_title", configInfoStr, ""));
            ShareFunc.setPropStr("prompt_content", VerifyInfoUtils.getStringAttribute("prompt_content", configInfoStr, ""));
        }

        ShareFunc.setPropInt("pre_download", VerifyInfoUtils.getIntAttribute("pre_download", configInfoStr, 0));
        ShareFunc.setPropStr("update_regularly", VerifyInfoUtils.getStringAttribute("update_regularly", configInfoStr, ""));
        ShareFunc.setPropInt("online_status", VerifyInfoUtils.getIntAttribute("online_status", configInfoStr, 0));

        // A missing server value reads as -1 and therefore fails against the prop's default of 0.
        if (VerifyInfoUtils.getIntAttribute("is_cps_apk", configInfoStr, -1) != ShareFunc.getPropInt("is_cps_apk", 0)) {
            Logger2.logWarning(TAG, "cps---Server data is not equal to client data");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.CPS_NOT_MATCH;
            return false;
        }

        int diffArithmetic = VerifyInfoUtils.getIntAttribute("diff_arithmetic", configInfoStr, -1);
        if (-1 == diffArithmetic) {
            Logger2.logWarning(TAG, "diff arithmetic is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_DIFF_ARITHMETIC;
            return false;
        }
        ShareFunc.setPropInt("diff_arithmetic", diffArithmetic);

        // The second hash parts are compared only for algorithm 1, and only when both were read
        // above.
        if (1 == diffArithmetic && !TextUtils.isEmpty(lapkhash1) && !TextUtils.isEmpty(capkhash1)) {
            if (!TextUtils.equals(lapkhash1, capkhash1)) {
                Logger2.logWarning(TAG, "use apkdiffpatch but hash not identical");
                UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.DIFF_ARITHMETIC_NOT_MATCH;
                return false;
            }
        }

        // An empty sign_sha1 and a mismatch both end in the same (11,2) filter report; the md5
        // check below follows the same pattern with (11,3).
        String signSha1 = VerifyInfoUtils.getStringAttribute("sign_sha1", configInfoStr, "");
        boolean signSha1Matched = false;
        if ("".equals(signSha1)) {
            Logger2.logWarning(TAG, "matchConfigInfo: signSha1 is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_SIGN_SHA1;
        } else {
            List<String> sha1Signatures = new ArrayList<>();
            sha1Signatures.add(signSha1);
            if (VerifyInfoUtils.matchSignatures(context, sha1Signatures, "SHA1")) {
                signSha1Matched = true;
            } else {
                Logger2.logWarning(TAG, "matchConfigInfo: signSha1 = " + signSha1);
                UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.SIGN_SHA1_NOT_MATCH;
            }
        }

        if (!signSha1Matched) {
            reportFilter(context, apkConfigInfo, newApkVerCode, SoFixUtils.buildFailureCode(11, 2));
            return false;
        }
        ShareFunc.setPropStr("sign_sha1", signSha1);

        String signMd5 = VerifyInfoUtils.getStringAttribute("sign_md5", configInfoStr, "");
        boolean signMd5Matched = false;
        if ("".equals(signMd5)) {
            Logger2.logWarning(TAG, "matchConfigInfo: signMd5 is null");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_SIGN_MD5;
        } else {
            List<String> sigSignatures = new ArrayList<>();
            sigSignatures.add(signMd5);
            if (VerifyInfoUtils.matchSignatures(context, sigSignatures, "MD5")) {
                signMd5Matched = true;
            } else {
                Logger2.logWarning(TAG, "matchConfigInfo: signMd5 = " + signMd5);
                UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.SIGN_MD5_NOT_MATCH;
            }
        }

        if (!signMd5Matched) {
            reportFilter(context, apkConfigInfo, newApkVerCode, SoFixUtils.buildFailureCode(11, 3));
            return false;
        }
        ShareFunc.setPropStr("sign_md5", signMd5);

        // Non-overlay installs need API 21 to 36, the same range that queryUpdate uses for so
        // fixing.
        if (overlayInstallation == 0 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > 36)) {
            reportFilter(context, apkConfigInfo, newApkVerCode, SoFixUtils.buildFailureCode(11, 4));
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.NOT_SUPPORT_API;
            return false;
        }

        if (SoFixUtils.getCurrentAbi(context) == null && overlayInstallation == 0) {
            reportFilter(context, apkConfigInfo, newApkVerCode, SoFixUtils.buildFailureCode(10, 1));
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.INVALID_ABI;
            return false;
        }
        boolean isNo = isNonsupportHotFix(overlayInstallation, context);
        if (isNo) {
            Logger2.logWarning(TAG, "matchConfigInfo: no support hotfix equipment");
            UniFixStatusReporter.lastError = UniFixStatusReporter.UniFixErrorCode.NOT_SUPPORT_HOT_FIX;
            return false;
        }
        return true;
    }

    /**
     * Returns true only on API below 23, for a non-overlay install, on an x86 device whose base
     * APK isNoExistX86So reports as lacking x86 so files. Any earlier condition that fails returns
     * false.
     */
    private static boolean isNonsupportHotFix(int overlayInstallation, Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger2.logInfo(TAG, "isNonsupportHotFix : api = " + Build.VERSION.SDK_INT + " more than 23");
            return false;
        }
        if (overlayInstallation != 0) {
            Logger2.logInfo(TAG, "isNonsupportHotFix : overlayInstallation = " + overlayInstallation + " is not 0");
            return false;
        }
        if (!UniFixUtils.isX86Equipment()) {
            Logger2.logInfo(TAG, "isNonsupportHotFix : no x86 Equipment");
            return false;
        }
        String oldApkPath = DataInfoUtil.getBaseApkPath(mContext);
        Logger2.logInfo(TAG, "isNonsupportHotFix oldApkPath : " + oldApkPath);
        boolean isNo = UniFixUtils.isNoExistX86So(oldApkPath);
        if (isNo) {
            Logger2.logInfo(TAG, "isNonsupportHotFix : is no support hotfix equipment");
            return true;
        }
        Logger2.logInfo(TAG, "isNonsupportHotFix : exist x86 so");
        return false;
    }

    /**
     * Returns 13 or 14 only when the last attempt recorded an overlay install for the same name
     * and md5 the server now offers and that APK is still in its md5Str folder, otherwise -1. On a
     * match the directory is pruned, keeping that folder, and forced_installation 0 yields 13.
     */
    private static int handleOverlayInstall(String infoNOther, String infoNConf, String config, String directory) {
        Logger2.logInfo(TAG, "handleOverlayInstall ");
        if (VerifyInfoUtils.getIntAttribute("overlay_install_status", infoNOther, 0) == 0) {
            return -1;
        }

        String newApkNameOther = VerifyInfoUtils.getStringAttribute("new_apk_name", infoNOther, "");
        String indAppMd5Other = VerifyInfoUtils.getStringAttribute("new_apk_md5", infoNOther, "");
        String newApkNameConf = VerifyInfoUtils.getStringAttribute("new_apk_name", infoNConf, "");
        String indAppMd5Conf = VerifyInfoUtils.getStringAttribute("new_apk_md5", infoNConf, "");
        if (UniFixUtils.isNullOrNil(newApkNameOther, indAppMd5Other)
                || !newApkNameOther.equals(newApkNameConf)
                || !indAppMd5Other.equals(indAppMd5Conf)) {
            return -1;
        }

        if (!VerifyInfoUtils.isExistUniFixApk(directory + File.separator + DataInfoUtil.md5Str(indAppMd5Conf), newApkNameOther)) {
            return -1;
        }

        Logger2.logInfo(TAG, "directly overlay install");
        List<String> cacheFilesIndex = new ArrayList<>();
        if (!TextUtils.isEmpty(indAppMd5Other)) {
            cacheFilesIndex.add(DataInfoUtil.md5Str(indAppMd5Other));
        }
        deleteNeedlessFile(directory, config, cacheFilesIndex);

        if (VerifyInfoUtils.getIntAttribute("forced_installation", infoNConf, 0) == 0) {
            return 13;
        }
        return 14;
    }

    /**
     * A report started from the main looper is sent on a new thread, because Android throws
     * NetworkOnMainThreadException for network I/O there. Other threads post inline. Exceptions
     * are dropped either way.
     */
    private static void reportFilter(Context context, String apkConfigInfo, int newApkVerCode, int code_ids) {
        Logger2.logInfo(TAG, "reportFilter filter code: " + code_ids);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> sendFilterReport(context, apkConfigInfo, newApkVerCode, code_ids)).start();
        } else {
            try {
                String requestJson = PostRequestHelper.getInstance().getRequestJson(context, apkConfigInfo, 3, newApkVerCode, code_ids);
                String postUrlPath = ShareFunc.getPropStr("post_url_path", "");
                ApkSizeUtil.sendPostData(postUrlPath, requestJson);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same request as the inline branch of reportFilter, used as the body of the background
     * thread.
     */
    private static void sendFilterReport(Context context, String apkConfigInfo, int newApkVerCode, int code_ids) {
        try {
            String requestJson = PostRequestHelper.getInstance().getRequestJson(context, apkConfigInfo, 3, newApkVerCode, code_ids);
            String postUrlPath = ShareFunc.getPropStr("post_url_path", "");
            ApkSizeUtil.sendPostData(postUrlPath, requestJson);
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog callback: only a true value re-enables the storage dialog.
     */
    private static void resetPatchEnabled(boolean checked) {
        if (checked) {
            setPatchEnabled(true);
        }
    }

    /**
     * Compares exactly the first seven keys, so fewer than seven arguments throw. Two absent
     * values count as equal, and a String only matches a String and an Integer only an Integer.
     * Example: "120" against 120 fails.
     */
    private static boolean matchSevenFields(String jsonStr1, String jsonStr2, String... keys) {
        for (int i = 0; i < 7; i++) {
            String key = keys[i];
            Object value1 = VerifyInfoUtils.getAttributeInfo(key, jsonStr1);
            Object value2 = VerifyInfoUtils.getAttributeInfo(key, jsonStr2);
            if (value1 == null && value2 == null) {
                continue;
            } else if (value1 == null || value2 == null) {
                return false;
            } else {
                if ((value1 instanceof String) && (value2 instanceof String)) {
                    String str1 = (String) value1;
                    if (!str1.equals((String) value2)) {
                        return false;
                    }
                } else if ((value1 instanceof Integer) && (value2 instanceof Integer)) {
                    if (((Integer) value1).intValue() != ((Integer) value2).intValue()) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean matchCrashMoreThan3VerInfo(String config1, String config2) {
        Logger2.logInfo(TAG, "matchCrashMoreThan3VerInfo applicationInfoStr | configInfoStr : " + config1 + " | " + config2);
        // Decides whether the crashing update and the server's current offer are the same build
        // and diff.
        return matchSevenFields(config1, config2, "new_apk_name", "new_apk_md5", "new_apk_version_code", "new_apk_version_name", "old_apk_version_code", "old_apk_version_name", "diff_md5");
    }

    /**
     * All six fields must be non-empty and equal. Unlike matchSevenFields, a field missing on both
     * sides fails here.
     */
    private static boolean matchOtherInfo(String config1, String config2) {
        Logger2.logInfo(TAG, "matchOtherInfo: " + config1 + " | " + config2);
        return matchInfo("diff_md5", config1, config2) && matchInfo("diff_name", config1, config2) && matchInfo("new_apk_md5", config1, config2)
                && matchInfo("old_apk_md5", config1, config2) && matchInfo("sign_md5", config1, config2) && matchInfo("sign_sha1", config1, config2);
    }

    /**
     * An empty or missing value in config1 fails even if config2 is empty too.
     */
    private static boolean matchInfo(String key, String config1, String config2) {
        String info1 = VerifyInfoUtils.getStringAttribute(key, config1, "");
        String info2 = VerifyInfoUtils.getStringAttribute(key, config2, "");
        if (!TextUtils.isEmpty(info1) && info1.equals(info2)) {
            return true;
        }
        Logger2.logInfo(TAG, "matchInfo other | config : " + info1 + " | " + info2);
        return false;
    }

    /**
     * Deletes everything in the directory except the six fixed info names, the given cache files
     * and md5Str of the config's new_apk_md5. An empty directory gives false without deleting
     * anything. Otherwise the result comes from FileUtils.deleteFilesExcept.
     */
    private static boolean deleteNeedlessFile(String directory, String config, List<String> cacheFiles) {
        Logger2.logInfo(TAG, "deleteNeedlessFile infoStr : " + config);
        if (TextUtils.isEmpty(directory)) {
            Logger2.logInfo(TAG, "deleteNeedlessFile: dir is null");
            return false;
        }
        List<String> verifyFiles = new ArrayList<>();
        verifyFiles.add("unifixApkConfig.info");
        verifyFiles.add("unifixApkConfigBackup.info");
        verifyFiles.add("unifixOther.info");
        verifyFiles.add("unifixOtherBackup.info");
        verifyFiles.add("unifixApplication.info");
        verifyFiles.add("reported");

        if (cacheFiles != null && cacheFiles.size() > 0) {
            for (String fileName : cacheFiles) {
                verifyFiles.add(fileName);
            }
        }

        if (!TextUtils.isEmpty(config)) {
            String newApkMd5Str = VerifyInfoUtils.getStringAttribute("new_apk_md5", config, "");
            if (!TextUtils.isEmpty(newApkMd5Str)) {
                String uniFixExpression = DataInfoUtil.md5Str(newApkMd5Str);
                Logger2.logInfo(TAG, "deleteNeedlessFile: newApkMd5 = " + uniFixExpression);
                verifyFiles.add(uniFixExpression);
            }
        }

        return FileUtils.deleteFilesExcept(directory, verifyFiles);
    }

    /**
     * Synchronized on the class, which is also the lock getInstance uses.
     */
    private static synchronized boolean isPatchEnabled() {
        return patchEnabled;
    }

    private static synchronized void setPatchEnabled(boolean enabled) {
        patchEnabled = enabled;
    }
}
