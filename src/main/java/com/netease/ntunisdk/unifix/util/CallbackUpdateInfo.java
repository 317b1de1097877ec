/*
 * Builds the update report that is passed as a JSON string to SdkBase.extendFuncCall. Each value
 * is read from ShareFunc properties, plus an optional JSON config. reportUpdateInfo first picks an
 * APK update type (0 for none, or 1, 2, 3), its flags and its download sizes from the download
 * mode. It then may build a separate so-update object and merges both into top-level fields that
 * combine sizes, types, prompts and restart flags. The private helpers compute readable sizes for
 * debug output, decide whether the user earlier declined this APK update, and check whether a
 * matching so package is already stored.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.unifix.Share.ShareFunc;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public final class CallbackUpdateInfo {
    private static final String TAG = "CallbackUpdateInfo";
    /**
     * The nonzero values written under update_type; 0 means no update, and then no apkUpdateInfo
     * object is added.
     */
    private static final int FLAG_1 = 1;
    private static final int FLAG_2 = 2;
    private static final int FLAG_3 = 3;
    /**
     * Key names shared by the apkUpdateInfo object, the soUpdateInfo object and the merged
     * top-level object, so the same field means the same thing at each level.
     */
    private static final String KEY_NEW_VERSION_CODE = "new_version_code";
    private static final String KEY_NEW_VERSION_NAME = "new_version_name";
    private static final String KEY_DOWNLOAD_SIZE = "download_size";
    private static final String KEY_REMAINING_DOWNLOAD_SIZE = "remaining_download_size";
    private static final String KEY_UPDATE_TYPE = "update_type";
    private static final String KEY_HAS_DIALOG_TIP = "has_dialog_tip";
    private static final String KEY_OVERLAY_INSTALLATION = "overlay_installation";
    private static final String KEY_PRE_DOWNLOAD = "pre_download";
    private static final String KEY_AUTO_RESTART = "auto_restart";
    private static final String KEY_UPDATED_DIALOG_TIP = "updated_dialog_tip";
    private static final String KEY_NOTIFICATION_TIP = "notification_tip";
    private static final String KEY_NOTIFICATION_TIP_TITLE = "notification_tip_title";
    private static final String KEY_NOTIFICATION_TIP_CONTENT = "notification_tip_content";
    private static final String KEY_UPDATE_BG_IMAGE_URL = "update_bg_image_url";
    private static final String KEY_TOLERANCE = "tolerance";
    private static final String KEY_CAN_IGNORE_THE_UPDATE = "can_ignore_the_update";
    private static final String KEY_ETR_DOWNLOAD_SIZE = "etr_download_size";
    private static final String KEY_ETR_REMAINING_DOWNLOAD_SIZE = "etr_remaining_download_size";

    /**
     * Turns a byte count into a short readable string with binary units, picking the largest unit
     * the value reaches. It is only used for the etr_ debug fields. The MB and KB branches format
     * with the default locale, so their decimal separator follows the device, while the GB and
     * byte branches use Locale.US.
     */
    private static String formatSize(long size) {
        // Example: 1610612736 bytes is 1.5 times 1073741824, giving "1.5 GB".
        if (size >= 1073741824L) { // 1024 * 1024 * 1024
            return String.format(Locale.US, "%.1f GB", (float) size / 1073741824L);
        } else if (size >= 1048576L) { // 1024 * 1024
            float aFloat = (float) size / 1048576L;
            final String format;
            // Values over 100 drop the decimal, e.g. 157286400 bytes is 150.0 MB and gives "150
            // MB", while exactly 100.0 keeps "100.0 MB".
            if (aFloat > 100) {
                format = "%.0f MB";
            } else {
                format = "%.1f MB";
            }
            return String.format(format, aFloat);
        } else if (size > 1024) { // 1024
            float aFloat = (float) size / 1024;
            final String format;
            if (aFloat > 100) {
                format = "%.0f KB";
            } else {
                format = "%.1f KB";
            }
            return String.format(format, aFloat);
        } else {
            return String.format(Locale.US, "%d B", size);
        }
    }

    /**
     * Decides the APK and so update state for the given download mode and reports it through
     * sdkBase. A null sdkBase returns with no report. Any exception in the body is caught and
     * logged, and then nothing is sent.
     */
    public static void reportUpdateInfo(Context activity, SdkBase sdkBase, int downMode) {
        if (sdkBase == null) {
            return;
        }
        try {
            JSONObject paramsData = new JSONObject();
            JSONObject configObj = null;
            boolean canIgnoreUpdate = false;
            // The config JSON is parsed only when the property is non-empty. Otherwise configObj
            // stays null, which turns off the branches for modes 12, 13 and 2 that need it.
            String configInfoStr = ShareFunc.getPropStr("config_info_str");
            if (!TextUtils.isEmpty(configInfoStr)) {
                configObj = new JSONObject(configInfoStr);
            }
            // Every value starts at zero, false or null, so a mode that matches no branch ends
            // with update_type 0 and sizes 0.
            long apkDownloadSize = 0L;
            long apkLeftDownloadSize = 0L;
            long newApkVersionCode = 0L;
            String newApkVersionName = null;
            boolean overlayInstallation = false;
            boolean urlAlready = false;
            // Boxed so that "not set" (null) differs from false; the later merge treats null as
            // permitting tolerance.
            Boolean tolerance = null;
            boolean isNotNeedDownload = false;
            boolean hasDialogTip = false;
            boolean defaultDownload = false;
            int update_type = 0;
            if (downMode == 12 || downMode == 13 || downMode == 18) {
                // Pre-download while offline (pre_download 1 and online_status 0) leaves
                // update_type at 0 for these modes, so no APK entry is written.
                boolean preDownloadOffline = ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status", 0) == 0;
                if (!preDownloadOffline) {
                    // Mode 18 takes the dialog flag from the overlay_update_optional property
                    // instead of the config's prompt_after.
                    if (downMode == 18) {
                        hasDialogTip = ShareFunc.getPropInt("overlay_update_optional", 0) == 1;
                        overlayInstallation = true;
                        update_type = FLAG_2;
                    } else if (configObj != null) {
                        hasDialogTip = configObj.optInt("prompt_after") != 0;
                        overlayInstallation = true;
                        update_type = FLAG_2;
                    }
                }
            } else if (downMode == 14) {
                // Mode 14 needs no property or config: it always reports type 3 with overlay
                // install and a dialog.
                overlayInstallation = true;
                hasDialogTip = true;
                update_type = FLAG_3;
            } else if (downMode == FLAG_2) {
                if (configObj != null) {
                    if (configObj.optInt("overlay_installation") == FLAG_1) {
                        boolean preDownloadOffline = ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status", 0) == 0;
                        if (preDownloadOffline) {
                            update_type = 0;
                        } else {
                            hasDialogTip = configObj.optInt("prompt_after") != 0;
                            overlayInstallation = true;
                            update_type = FLAG_2;
                        }
                    } else {
                        // When the config does not ask for overlay install, prompt_after from the
                        // properties alone chooses type 2 or no update.
                        hasDialogTip = ShareFunc.getPropInt("prompt_after", 0) != 0;
                        if (hasDialogTip) {
                            update_type = FLAG_2;
                        } else {
                            update_type = 0;
                        }
                    }
                }
            } else if (downMode == 6) {
                // Mode 6 always reports type 1. Pre-download while offline sets the pre_download
                // output. Otherwise an overlay install is flagged, or failing that the
                // default-download flag is taken from prompt_after.
                boolean isOverlay = ShareFunc.getPropInt("overlay_installation", 0) != 0 || ShareFunc.getPropInt("is_overlay_update", 0) != 0;
                boolean preDownloadOffline = ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status", 0) == 0;
                update_type = FLAG_1;
                if (preDownloadOffline) {
                    isNotNeedDownload = true;
                } else if (isOverlay) {
                    overlayInstallation = true;
                } else {
                    defaultDownload = ShareFunc.getPropInt("prompt_after", 0) != 0;
                }
            } else {
                // Both properties default to 1. Downloading is blocked only when
                // network_limitation is 0 and net_type is 1; then every value stays at its
                // default. Example: net_type 1 with network_limitation 0 gives no APK entry.
                int netType = ShareFunc.getPropInt("net_type", 1);
                int networkLimit = ShareFunc.getPropInt("network_limitation", 1);
                boolean canNotDownload = networkLimit == 0 && netType == 1;
                if (!canNotDownload) {
                    if (downMode == 0) {
                        // Mode 0 takes the incremental APK's version fields and fills in the
                        // unforced or forced settings below.
                        newApkVersionCode = ShareFunc.getPropInt("new_apk_version_code", 0);
                        newApkVersionName = ShareFunc.getPropStr("new_apk_version_name");
                        if (ShareFunc.getPropInt("overlay_installation", 0) == 1) {
                            overlayInstallation = true;
                        }
                        // Unforced install. The user may dismiss the update unless
                        // unforce_prompt_update is 0 (default 1). Only then is the stored ignore
                        // record checked.
                        if (ShareFunc.getPropInt("forced_installation", 0) == 0) {
                            canIgnoreUpdate = ShareFunc.getPropInt("unforce_prompt_update", 1) == 1;
                            if (canIgnoreUpdate) {
                                urlAlready = isApkUpdateIgnoredByUser(activity);
                            }
                            Logger2.logDebug(TAG, "userIgnoreTheApkUpdate: " + urlAlready);
                            // A declined update reports no APK type. urlAlready also stops the so
                            // section further down.
                            if (urlAlready) {
                                update_type = 0;
                                hasDialogTip = false;
                            } else {
                                // On net_type 0 the dialog flag comes from unforced_wifi, and on
                                // any other type from prompt_network. download_behavior 0 gives
                                // type 2 and any other value gives type 1.
                                hasDialogTip = netType == 0 ? ShareFunc.getPropInt("unforced_wifi", 0) != 0 : ShareFunc.getPropInt("prompt_network", 0) != 0;
                                update_type = ShareFunc.getPropInt("download_behavior", 0) == 0 ? FLAG_2 : FLAG_1;
                            }
                        } else {
                            // Forced install is always type 3. tolerance is set only when a config
                            // exists; otherwise it stays null.
                            hasDialogTip = netType == 0 ? ShareFunc.getPropInt("forced_wifi", 0) != 0 : ShareFunc.getPropInt("prompt_network", 0) != 0;
                            update_type = FLAG_3;
                            if (configObj != null) {
                                tolerance = configObj.optInt("fault_tolerance", 0) == 1;
                            }
                        }
                        // A full APK address takes priority. When it is empty, the diff package's
                        // size, address and path are used. In both cases DownloadSizeChecker works
                        // out the remaining bytes from the local file.
                        String url = ShareFunc.getPropStr("new_apk_address", "");
                        if (!TextUtils.isEmpty(url)) {
                            apkDownloadSize = (long) ShareFunc.getPropInt("new_apk_size", 0);
                            String path = ApkDownloader.getNewApkPath(activity);
                            apkLeftDownloadSize = DownloadSizeChecker.getApkRemainingDownloadSize(activity, path, apkDownloadSize, url);
                        } else {
                            apkDownloadSize = (long) ShareFunc.getPropInt("diff_size", 0);
                            url = ShareFunc.getPropStr("diff_address");
                            String path = ApkDownloader.getDiffApkDownloadPath(activity);
                            apkLeftDownloadSize = DownloadSizeChecker.getApkRemainingDownloadSize(activity, path, apkDownloadSize, url);
                        }
                        // Computed before the pre-download override below, which can clear it
                        // again. It is only true for type 1 with prompt_after equal to 1.
                        defaultDownload = ShareFunc.getPropInt("prompt_after", 0) == 1 && update_type == FLAG_1;
                        //“是否预下载”标记
                        int isPreDownload = ShareFunc.getPropInt("pre_download", 0);
                        int online = ShareFunc.getPropInt("online_status", 0);
                        Logger2.logDebug(TAG, "isPreDownload: " + isPreDownload);
                        Logger2.logDebug(TAG, "online: " + online);
                        // Pre-download while offline. On net_type 0 it becomes type 1 with the
                        // pre_download output set and no dialog. On any other network the sizes
                        // are zeroed and the type is 0, so no APK entry is produced.
                        if (isPreDownload == 1 && online == 0) {
                            if (netType == 0) {
                                update_type = 1;
                                isNotNeedDownload = true;
                                hasDialogTip = false;
                                defaultDownload = false;
                            } else {
                                apkDownloadSize = 0L;
                                apkLeftDownloadSize = 0L;
                                defaultDownload = false;
                                hasDialogTip = false;
                                update_type = 0;
                            }
                        }
                    } else {
                        // needPopupUi stays 1 for modes 10, 17 and 15. Any other mode clears it,
                        // leaving type 0 and sizes 0.
                        int needPopupUi = 1;
                        if (downMode == 10) {
                            newApkVersionCode = (long) ShareFunc.getPropInt("new_full_apk_version_code", 0);
                            newApkVersionName = ShareFunc.getPropStr("new_full_apk_version_name");
                            tolerance = ShareFunc.getPropInt("latest_download_fault_tolerance", 0) == 1;
                            overlayInstallation = true;
                            update_type = FLAG_3;
                        } else {
                            if (downMode == 17) {
                                // Mode 17 reuses download_behavior: 0 gives type 2, and any other
                                // value gives type 1 with the default-download flag from
                                // overlay_update_optional.
                                if (ShareFunc.getPropInt("download_behavior", 0) == 0) {
                                    update_type = FLAG_2;
                                } else {
                                    defaultDownload = ShareFunc.getPropInt("overlay_update_optional", 0) == 1;
                                    update_type = FLAG_1;
                                }
                                newApkVersionCode = (long) ShareFunc.getPropInt("new_full_apk_version_code", 0);
                                newApkVersionName = ShareFunc.getPropStr("new_full_apk_version_name");
                                overlayInstallation = true;
                            } else {
                                if (downMode != 15) {
                                    needPopupUi = 0;
                                }
                                if (needPopupUi != 0) {
                                    newApkVersionCode = (long) ShareFunc.getPropInt("new_full_apk_version_code", 0);
                                    newApkVersionName = ShareFunc.getPropStr("new_full_apk_version_name");
                                    tolerance = ShareFunc.getPropInt("latest_download_fault_tolerance", 0) == 1;
                                    overlayInstallation = true;
                                    update_type = FLAG_3;
                                }
                            }
                        }
                        if (needPopupUi != 0) {
                            // The full APK is measured against the latest-APK download path and
                            // the apk_download_address URL.
                            apkDownloadSize = (long) ShareFunc.getPropInt("apk_size", 0);
                            String path = ApkDownloader.getLatestApkDownloadPath(activity);
                            String url = ShareFunc.getPropStr("apk_download_address", "");
                            apkLeftDownloadSize = DownloadSizeChecker.getApkRemainingDownloadSize(activity, path, apkDownloadSize, url);
                        }
                    }
                }
            }
            // A remaining size of zero or less is reported as the full size. Example: size 5000
            // with remaining 0 reports 5000 for both.
            if (apkLeftDownloadSize <= 0L) {
                apkLeftDownloadSize = apkDownloadSize;
            }
            String strBgUrl = null; // 背景图
            boolean showDlgTip = false;
            String title = null;
            String content = null;
            // The apkUpdateInfo object is added only when some branch chose a nonzero update type.
            if (update_type != 0) {
                JSONObject rst = new JSONObject();
                // When the mode gave no version, it falls back to the incremental APK version and
                // then to the full APK version. The name is always taken together with the code it
                // belongs to.
                if (newApkVersionCode == 0L) {
                    newApkVersionCode = (long) ShareFunc.getPropInt("new_apk_version_code", 0);
                    newApkVersionName = ShareFunc.getPropStr("new_apk_version_name");
                }
                if (newApkVersionCode == 0L) {
                    newApkVersionCode = (long) ShareFunc.getPropInt("new_full_apk_version_code", 0);
                    newApkVersionName = ShareFunc.getPropStr("new_full_apk_version_name");
                }
                rst.put(KEY_NEW_VERSION_CODE, newApkVersionCode);
                // org.json removes the key when the value is null, so a missing version name
                // leaves new_version_name out of the object.
                rst.put(KEY_NEW_VERSION_NAME, newApkVersionName);
                rst.put(KEY_OVERLAY_INSTALLATION, overlayInstallation);
                rst.put(KEY_HAS_DIALOG_TIP, hasDialogTip);
                rst.put(KEY_UPDATE_TYPE, update_type);
                rst.put(KEY_PRE_DOWNLOAD, isNotNeedDownload);
                rst.put(KEY_DOWNLOAD_SIZE, apkDownloadSize);
                rst.put(KEY_REMAINING_DOWNLOAD_SIZE, apkLeftDownloadSize);
                // The readable etr_ size strings are added only when debug logging is on; the raw
                // byte counts are always present.
                if (Logger2.DEBUG_ENABLED) {
                    rst.put(KEY_ETR_DOWNLOAD_SIZE, formatSize(apkDownloadSize));
                    rst.put(KEY_ETR_REMAINING_DOWNLOAD_SIZE, formatSize(apkLeftDownloadSize));
                }
                // Auto restart is true only for types 2 and 3 without overlay install. It is
                // written for every APK type, and type 1 always gets false.
                boolean systemInstall = (update_type == FLAG_2 || update_type == FLAG_3) && !overlayInstallation;
                if (update_type == FLAG_1) {
                    rst.put(KEY_UPDATED_DIALOG_TIP, defaultDownload);
                }
                rst.put(KEY_AUTO_RESTART, systemInstall);
                showDlgTip = ShareFunc.getPropInt("notification_prompt", 0) == 1;
                title = ShareFunc.getPropStr("prompt_title", "");
                content = ShareFunc.getPropStr("prompt_content", "");
                rst.put(KEY_NOTIFICATION_TIP, showDlgTip);
                rst.put(KEY_NOTIFICATION_TIP_TITLE, title);
                rst.put(KEY_NOTIFICATION_TIP_CONTENT, content);

                // The background image key is only written when DynamicBgImageUtil returns a
                // non-empty value.
                strBgUrl = DynamicBgImageUtil.getDynamicBgImage();
                if (!TextUtils.isEmpty(strBgUrl)) {
                    rst.put(KEY_UPDATE_BG_IMAGE_URL, strBgUrl);
                }
                if (update_type == FLAG_3) {
                    // Only type 3 carries tolerance. If it is still null, org.json drops the key
                    // instead of writing false.
                    rst.put(KEY_TOLERANCE, tolerance);
                }
                rst.put(KEY_CAN_IGNORE_THE_UPDATE, canIgnoreUpdate);
                paramsData.put("apkUpdateInfo", rst);
            }
            // The default -1 means "not a so fix", the same as any value other than 1.
            int isSoFix = ShareFunc.getPropInt("is_so_fix_flag", -1);
            boolean SoFix;
            if (update_type == 0) {
                // With no APK update, so is considered only in three cases: both download
                // addresses are empty, or mode 0 pre-download runs with the so flag set, or the
                // mode is 11.
                boolean checkSoOnly = (TextUtils.isEmpty(ShareFunc.getPropStr("diff_address", "")) && TextUtils.isEmpty(ShareFunc.getPropStr("apk_download_address", ""))) || ((downMode == 0 && ShareFunc.getPropInt("pre_download", 0) == 1 && isSoFix == 1) || downMode == 11);
                SoFix = checkSoOnly ? isSoFix == 1 : false;
                if (SoFix) {
                    // Even then, the current run version must equal the new run version, and the
                    // new one must not be the -1 default.
                    int currentVersion = ShareFunc.getPropInt("so_fix_current_run_version", -1);
                    int newVersion = ShareFunc.getPropInt("so_fix_new_run_version_code", -1);
                    if (newVersion == -1 || currentVersion != newVersion) {
                        SoFix = false;
                    }
                }
            } else {
                // When an APK update exists, the so flag alone decides whether so is considered.
                SoFix = isSoFix == 1;
            }
            long soApkDownloadSize = 0L;
            String soBgUrl = null;
            String soTitle = null;
            String soContent = null;
            int soUpdateType = 0;
            Boolean soCanIgnoreTheUpdate = null;
            Boolean soTolerance = null;
            long soApkLeftDownloadSize = 0L;
            boolean soShowDlgTip = false;
            boolean soUpdatedDialogTip = false;
            boolean soHasDialogTip = false;
            // A declined APK update also hides the so update.
            if (!urlAlready && SoFix) {
                int soCurrentVersion = ShareFunc.getPropInt("so_fix_current_run_version", -1);
                int soNewVersion = ShareFunc.getPropInt("so_fix_new_run_version_code", -1);
                // The current run version must be positive and not newer than the new one.
                // Example: current 3 with new 5 passes, while current 0 or current 6 with new 5
                // skips the so section.
                if (soCurrentVersion > 0 && soCurrentVersion <= soNewVersion) {
                    int netType = ShareFunc.getPropInt("net_type", 1);
                    int soNetworkLimitation = ShareFunc.getPropInt("so_network_limitation", 0);
                    // Same network rule as the APK path, but so_network_limitation defaults to 0.
                    // On net_type 1, so is therefore blocked unless that property is set.
                    if (netType != 1 || soNetworkLimitation != 0) {
                        JSONObject soObj = new JSONObject();
                        int soForceFlag = ShareFunc.getPropInt("is_so_fix_force_flag", 0);
                        int soForcedWifi = ShareFunc.getPropInt("so_forced_wifi", 0);
                        int soUnforcedWifi = ShareFunc.getPropInt("so_unforced_wifi", 0);
                        int soDownloadBehavior = ShareFunc.getPropInt("so_download_behavior", 0);
                        // On net_type 0 the dialog flag comes from so_forced_wifi, and on other
                        // network types from so_unforced_wifi.
                        soHasDialogTip = netType == 0 ? soForcedWifi != 0 : soUnforcedWifi != 0;
                        boolean soAutoRestart;
                        // Unforced so uses so_download_behavior: 0 gives type 2 with auto restart,
                        // and any other value gives type 1, whose post-download dialog comes from
                        // so_prompt_after.
                        if (soForceFlag == 0) {
                            if (soDownloadBehavior == 0) {
                                soUpdateType = FLAG_2;
                                soUpdatedDialogTip = false;
                                soAutoRestart = true;
                            } else {
                                soUpdatedDialogTip = ShareFunc.getPropInt("so_prompt_after", 0) == 1;
                                soObj.put(KEY_UPDATED_DIALOG_TIP, soUpdatedDialogTip);
                                soUpdateType = FLAG_1;
                                soAutoRestart = false;
                            }
                            // Only the unforced path sets this. In the forced path it stays null,
                            // and org.json then leaves the key out.
                            soCanIgnoreTheUpdate = ShareFunc.getPropInt("so_unforce_prompt_update", 1) == 1;
                        } else {
                            // Forced so is type 3 and always restarts. Its tolerance comes from
                            // so_fault_tolerance.
                            soTolerance = ShareFunc.getPropInt("so_fault_tolerance", 0) == 1;
                            soObj.put(KEY_TOLERANCE, soTolerance);
                            soUpdateType = FLAG_3;
                            soUpdatedDialogTip = false;
                            soAutoRestart = true;
                        }

                        int newSoVersion = ShareFunc.getPropInt("new_so_version_code", 0);
                        soObj.put(KEY_NEW_VERSION_CODE, newSoVersion);
                        soObj.put(KEY_NEW_VERSION_NAME, ShareFunc.getPropStr("new_so_version_name"));
                        int forSoVersion = ShareFunc.getPropInt("for_so_fix_version", 0);
                        // If a stored so config already matches both versions, the sizes stay 0. A
                        // pending post-download dialog becomes an immediate dialog with auto
                        // restart. In practice this is only type 1, because only that branch can
                        // set soUpdatedDialogTip.
                        if (isSoAlreadyDownloaded(activity, forSoVersion, newSoVersion)) {
                            if ((soUpdateType == FLAG_1 || soUpdateType == FLAG_2) && soUpdatedDialogTip) {
                                soHasDialogTip = true;
                                soAutoRestart = true;
                                soUpdatedDialogTip = false;
                                soObj.put(KEY_UPDATED_DIALOG_TIP, soUpdatedDialogTip);
                            }
                        } else {
                            // Otherwise the size comes from half_size_of_all_so and the remaining
                            // bytes from the cached so download. The same zero-or-less fallback as
                            // for the APK applies.
                            soApkDownloadSize = (long) ShareFunc.getPropInt("half_size_of_all_so", 0);
                            soApkLeftDownloadSize = DownloadSizeChecker.getCacheSoRemainingDownloadSize();
                            if (soApkLeftDownloadSize <= 0L) {
                                soApkLeftDownloadSize = soApkDownloadSize;
                            }
                        }
                        soObj.put(KEY_DOWNLOAD_SIZE, soApkDownloadSize);
                        soObj.put(KEY_REMAINING_DOWNLOAD_SIZE, soApkLeftDownloadSize);
                        if (Logger2.DEBUG_ENABLED) {
                            soObj.put(KEY_ETR_DOWNLOAD_SIZE, formatSize(soApkDownloadSize));
                            soObj.put(KEY_ETR_REMAINING_DOWNLOAD_SIZE, formatSize(soApkLeftDownloadSize));
                        }
                        soObj.put(KEY_UPDATE_TYPE, soUpdateType);
                        soObj.put(KEY_HAS_DIALOG_TIP, soHasDialogTip);
                        // The so update has its own background image, which the merge below
                        // prefers over the APK one.
                        soBgUrl = DynamicBgImageUtil.getSoFixBgImage();
                        if (!TextUtils.isEmpty(soBgUrl)) {
                            soObj.put(KEY_UPDATE_BG_IMAGE_URL, soBgUrl);
                        }
                        soShowDlgTip = ShareFunc.getPropInt("so_notification_prompt", 0) == 1;
                        soTitle = ShareFunc.getPropStr("so_prompt_title", "");
                        soContent = ShareFunc.getPropStr("so_prompt_content", "");
                        soObj.put(KEY_NOTIFICATION_TIP, soShowDlgTip);
                        soObj.put(KEY_NOTIFICATION_TIP_TITLE, soTitle);
                        soObj.put(KEY_NOTIFICATION_TIP_CONTENT, soContent);
                        soObj.put(KEY_CAN_IGNORE_THE_UPDATE, soCanIgnoreTheUpdate);
                        soObj.put(KEY_AUTO_RESTART, soAutoRestart);
                        paramsData.put("soUpdateInfo", soObj);
                    }
                }
            }
            // 合并 apk 与 so 的更新信息
            if (update_type == FLAG_3 || soUpdateType == FLAG_3) {
                paramsData.put(KEY_TOLERANCE, (tolerance == null || tolerance.booleanValue())
                        && (soTolerance == null || soTolerance.booleanValue()));
                soUpdateType = FLAG_3;
            } else {
                // Otherwise a nonzero so type wins over the APK type. Example: APK type 2 with so
                // type 1 merges to 1, and APK 2 with no so entry stays 2.
                if (soUpdateType == 0) {
                    if (update_type != 0) {
                        soUpdateType = update_type;
                    } else {
                        soUpdateType = 0;
                    }
                }
            }
            // Uses the merged type, so the flag is the OR of the APK default-download flag and the
            // so post-download dialog flag.
            if (soUpdateType == FLAG_1) {
                paramsData.put(KEY_UPDATED_DIALOG_TIP, defaultDownload | soUpdatedDialogTip);
            }
            paramsData.put(KEY_UPDATE_TYPE, soUpdateType);
            // A dialog is shown if either side asked for one.
            paramsData.put(KEY_HAS_DIALOG_TIP, hasDialogTip || soHasDialogTip);

            // Sizes are summed across both parts. Example: APK 5000 with 2000 remaining plus so
            // 3000 with 3000 remaining gives 8000 and 5000.
            long totalDownloadSize = apkDownloadSize + soApkDownloadSize;
            long totalDownloadLeftSize = apkLeftDownloadSize + soApkLeftDownloadSize;
            paramsData.put(KEY_DOWNLOAD_SIZE, totalDownloadSize);
            paramsData.put(KEY_REMAINING_DOWNLOAD_SIZE, totalDownloadLeftSize);
            // The top-level overlay flag reflects the APK part only.
            paramsData.put(KEY_OVERLAY_INSTALLATION, overlayInstallation);
            if (Logger2.DEBUG_ENABLED) {
                paramsData.put(KEY_ETR_DOWNLOAD_SIZE, formatSize(totalDownloadSize));
                paramsData.put(KEY_ETR_REMAINING_DOWNLOAD_SIZE, formatSize(totalDownloadLeftSize));
            }
            //notificationTip apk/so 任何一个通知都提示
            if (showDlgTip || soShowDlgTip) {
                paramsData.put(KEY_NOTIFICATION_TIP, true);
                // When so notifications are on, the so title and text replace the APK ones, even
                // if the APK also asked for a notification.
                if (soShowDlgTip) {
                    paramsData.put(KEY_NOTIFICATION_TIP_TITLE, soTitle);
                    paramsData.put(KEY_NOTIFICATION_TIP_CONTENT, soContent);
                } else {
                    paramsData.put(KEY_NOTIFICATION_TIP_TITLE, title);
                    paramsData.put(KEY_NOTIFICATION_TIP_CONTENT, content);
                }
            } else {
                paramsData.put(KEY_NOTIFICATION_TIP, false);
            }
            // Background image and auto restart depend on the merged type. Only types 2 and 3
            // carry an image, and auto restart there is the inverse of the APK overlay flag.
            if (soUpdateType == FLAG_2 || soUpdateType == FLAG_3) {
                // 优先使用 so 更新背景图，其次是 apk 更新背景图
                if (!TextUtils.isEmpty(soBgUrl)) {
                    paramsData.put(KEY_UPDATE_BG_IMAGE_URL, soBgUrl);
                } else if (!TextUtils.isEmpty(strBgUrl)) {
                    paramsData.put(KEY_UPDATE_BG_IMAGE_URL, strBgUrl);
                }

                paramsData.put(KEY_AUTO_RESTART, !overlayInstallation);
            } else {
                paramsData.put(KEY_AUTO_RESTART, false);
            }
            // Only types 1 and 2 carry the can-ignore flag. The so value is used when set,
            // otherwise the APK value.
            if (soUpdateType == FLAG_1 || soUpdateType == FLAG_2) {
                if (soCanIgnoreTheUpdate != null) {
                    paramsData.put(KEY_CAN_IGNORE_THE_UPDATE, soCanIgnoreTheUpdate);
                } else {
                    paramsData.put(KEY_CAN_IGNORE_THE_UPDATE, canIgnoreUpdate);
                }
            }
            // The channel and method id tell the receiver of extendFuncCall which report this is;
            // the whole object is sent as one JSON string.
            paramsData.put("channel", "channel_unifix");
            paramsData.put("methodId", "unifixCheckUpdate");
            sdkBase.extendFuncCall(paramsData.toString());
        } catch (Throwable t) {
            // The stack trace is printed only when debug logging is on, but the error line is
            // always logged.
            if (Logger2.DEBUG_ENABLED) t.printStackTrace();
            Logger2.logError(TAG, "callback -> t: " + t);
        }
    }

    /**
     * True only on net_type 0 with unforced_wifi, prompt_after and notification_prompt all 0. In
     * that case a stored decline is not honoured.
     */
    private static boolean canSkipPrompt() {
        return ShareFunc.getPropInt("net_type", 1) == 0
                && ShareFunc.getPropInt("unforced_wifi", 0) == 0
                && ShareFunc.getPropInt("prompt_after", 0) == 0
                && ShareFunc.getPropInt("notification_prompt", 0) == 0;
    }

    /**
     * Reads the stored record from unifixOther.info in the UniFix directory. It returns true only
     * when several conditions hold together: UniFixUtils.isNullOrNil returns false for the current
     * digests, the record has is_not_next_time_unforced set to 1, both stored digests equal the
     * current ones, and canSkipPrompt is false.
     */
    private static boolean isApkUpdateIgnoredByUser(Context activity) {
        String path = UniFixUtils.getDir(activity) + File.separator + "unifixOther.info";
        String program = VerifyInfoUtils.readFileInfo(path);

        String diffMd5 = ShareFunc.getPropStr("diff_md5", "");
        String newApkMd5 = ShareFunc.getPropStr("new_apk_md5", "");
        if (!UniFixUtils.isNullOrNil(diffMd5, newApkMd5)) {
            if (VerifyInfoUtils.getIntAttribute("is_not_next_time_unforced", program, 0) == 1) {
                String diffLocalMd5 = VerifyInfoUtils.getStringAttribute("diff_md5", program, "");
                // A diff digest that differs from the stored one means the record does not apply
                // to this update, so the update is not treated as declined.
                if (!diffMd5.equals(diffLocalMd5)) {
                    return false;
                }
                String newApkLocalMd5 = VerifyInfoUtils.getStringAttribute("new_apk_md5", program, "");
                return newApkMd5.equals(newApkLocalMd5) && !canSkipPrompt();
            }
        }
        return false;
    }

    /**
     * Scans the saved so configs and returns true on the first one with so_fix_flag 1 whose full
     * APK version and so version both equal the required values. A required value of 0 never
     * matches. An entry missing a key throws from getInt or getLong; it is logged and skipped. A
     * failure while listing the configs is logged and yields false.
     */
    private static boolean isSoAlreadyDownloaded(Context activity, long requiredFullApkVersionCode, long requiredSoVersionCode) {
        try {
            for (JSONObject info : SoFixUtils.getConfigs(activity)) {
                if (info != null) {
                    try {
                        int flag = info.getInt("so_fix_flag");
                        if (flag == 1) {
                            long fullFixApkVersionCode = info.getLong("full_fix_apk_version_code");
                            int soVersionCode = info.getInt("so_version_code");
                            boolean checkFullVersion = requiredFullApkVersionCode != 0 && requiredFullApkVersionCode == fullFixApkVersionCode;
                            boolean checkKeVersion = requiredSoVersionCode != 0 && requiredSoVersionCode == soVersionCode;
                            boolean checkDownloadState = checkFullVersion && checkKeVersion;
                            if (checkDownloadState) {
                                Logger2.logDebug(TAG, "checkCompletedSo -> already downloaded");
                                return true;
                            }
                        }
                    } catch (Throwable t) {
                        if (Logger2.DEBUG_ENABLED) t.printStackTrace();
                        Logger2.logError(TAG, "checkCompletedSo -> t: " + t);
                    }
                }
            }
        } catch (Throwable t) {
            if (Logger2.DEBUG_ENABLED) t.printStackTrace();
            Logger2.logError(TAG, "checkCompletedSo -> t: " + t);
        }
        return false;
    }
}
