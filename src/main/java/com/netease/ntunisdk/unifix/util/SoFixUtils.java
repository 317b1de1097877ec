/*
 * Checks a server for a native-library (.so) update, stores the accepted update settings in
 * ShareFunc properties, and reports update status back to the same server. handleVersionConflict
 * drives the check: queryUpdateSo posts device and version data, then the JSON reply is filtered
 * by ignore-version, crash-record, forget-marker, version-order and size rules before its fields
 * are stored and the forced-installation flag is returned. Reports flow from reportStatus or
 * reportOnMainThread through reportInternal to doReport, which builds the payload with
 * buildReportJson and, for status 0 and 3, uses a "reported" file to skip duplicates. The server
 * base URL is cached in a static field and the current ABI in a ShareFunc property. Zip extraction
 * that rejects entries leaving the target directory, and an ABI probe over the installed APK,
 * complete the set.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.model.SoInfoEntity;
import com.netease.ntunisdk.unifix.view.NotificationUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.InstallIdUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoFixUtils extends SoFixBaseUtils {

    private final static String TAG = "SoFixUtils";
    /**
     * Holds the result of soConfigExists; once it is non-empty it is returned as is, so later
     * changes to the debug asset or to EbChecker.ebEnabled are not picked up.
     */
    private static String soUrl;
    private static boolean soFixReady = false;
    public static volatile boolean verboseLog = true;
    public static volatile int lastUnifixStatus;

    public static final int STATE_CHECKED = 1;
    public static final int STATE_PENDING = 2;
    public static WeakReference<ApkDownloader> listenerRef = new WeakReference<>(null);
    public static Set<String> pendingKeys = new HashSet<>();
    private static final String UNIX_MILLI_KEY = "unix_milli";
    public static final String REPORTED_KEY = "reported";
    public static final String REPORT_NULL_KEY = "report_null";
    public static final String REPORT_SUCCESS_KEY = "report_success";
    public static final String REPORTED_TIME_KEY = "reported_time";
    public static final String REPORTED_CONTENT_KEY = "reported_content";
    static final int BUFFER_SIZE = 8192;
    /**
     * Read and written only through the synchronized getter and setter, so a value set on one
     * thread is seen by the next reader on another.
     */
    private static boolean sdkEnabled = true;

    private static int normalizeStatusCode(int statusCode) {
        if (Arrays.asList(1, 2, 3, 4, 5, 9, 11, 12, 13, 14, 15, 16, 998).contains(statusCode)) {
            return statusCode;
        }
        return statusCode >= 998 || statusCode <= 0 ? 999 : statusCode;
    }

    /**
     * Packs two codes as statusCode * 1000 + subCode, so status 7 with sub-code 42 gives 7042. The
     * two parts split back apart only while subCode stays within 0..999.
     */
    public static int buildFailureCode(int statusCode, int subCode) {
        int merged = statusCode * 1000 + subCode;
        Logger2.logDebug(TAG, "failure code: " + merged);
        return merged;
    }

    /**
     * Returns the server's forced_installation value when an update passes every filter and all
     * its settings are stored, otherwise -1. Every getInt or getString on a missing or mistyped
     * field throws into the single catch and also yields -1.
     */
    public static int handleVersionConflict(Context context, String soInfoUrl, int currentSoVersionCode, int baseVersionCode, int versionCode) {
        Logger2.logDebug(TAG, "handleVersionConflict");
        // Written before the request, so this property holds versionCode even when the check later
        // fails.
        ShareFunc.setPropInt("for_so_fix_version", versionCode);
        String soConfigResponse = queryUpdateSo(context, soInfoUrl, currentSoVersionCode, baseVersionCode, versionCode);
        // queryUpdateSo returns null when it cannot build its request, and a body of "-1" is
        // treated the same as no reply.
        if (!TextUtils.isEmpty(soConfigResponse) && !"-1".equals(soConfigResponse)) {
            Logger2.logDebug(TAG, "update so response: " + soConfigResponse);
            try {
                JSONObject root = new JSONObject(soConfigResponse);
                int code = root.getInt("code");
                if (code != 200) {
                    Logger2.logWarning(TAG, "code != 200, 获取so更新配置失败！");
                    return -1;
                }

                if (!root.has("data")) {
                    return -1;
                }

                JSONObject data = root.getJSONObject("data");
                Logger2.logDebug(TAG, "data: " + data.toString());
                boolean allowUnifix = false;
                // A target of 0 is replaced by versionCode further down, while a missing field
                // throws and ends the check with -1.
                int targetSoVersionCode = data.getInt("target_so_version_code");
                if (targetSoVersionCode > 0) {
                    // Reads the locally stored so list for the target version from the version
                    // file; with a null context no read happens and null is passed on.
                    JSONArray currentList = context == null ? null : VerInfoStore.readVerJson(VerInfoStore.getSoVerFile(context)).optJSONArray(String.valueOf(targetSoVersionCode));
                    List<SoInfoEntity> currentInfoList = SoFixUpdater.getSoInfoFromJson(currentList);
                    JSONArray newList = data.optJSONArray("so_list");
                    List<SoInfoEntity> newInfoList = SoFixUpdater.getSoInfoFromJson(newList);
                    // The lists match only when both parsed and the difference is empty in both
                    // directions, so an extra or missing library in either list makes sameSo
                    // false.
                    boolean sameSo = currentInfoList != null && newInfoList != null && SoFixUpdater.getDiffSo(currentInfoList, newInfoList).size() == 0 && SoFixUpdater.getDiffSo(newInfoList, currentInfoList).size() == 0;
                    Logger2.logDebug(TAG, "sameSo: " + sameSo);
                    int ignoreVer = context == null ? 0 : VerInfoStore.readVerJson(VerInfoStore.getSoVerFile(context)).optInt("ignore_ver");
                    // An ignored target version stays ignored only while its so list is unchanged:
                    // allow_unifix is forced to 0, so the allowUnifix check below returns -1. A
                    // changed, parsed list clears the ignore mark instead, and the update is
                    // evaluated normally.
                    if (ignoreVer != 0 && ignoreVer == targetSoVersionCode) {
                        if (sameSo) {
                            data.put("allow_unifix", 0);
                            Logger2.logInfo(TAG, targetSoVersionCode + " is ignored");
                        } else {
                            if (newInfoList != null) {
                                VerInfoStore.setSoIgnoreVersion(context, 0);
                            }
                        }
                    }

                    // Saving the new list under the target version lets a later call with the same
                    // list find sameSo true.
                    if (!sameSo && newInfoList != null) {
                        VerInfoStore.updateSoList(context, targetSoVersionCode, newList);
                    }
                }

                if (targetSoVersionCode == 0) {
                    targetSoVersionCode = versionCode;
                }

                // A stored crash-control record equal to this base version, full version and
                // target so version blocks the update and reports status 8 with reason 3. Any
                // field missing from the record becomes -1 and so fails the match.
                Object currentCtrl = getOtherConfigValue(context, "crash_so_fix_version_code");
                if (currentCtrl != null && currentCtrl instanceof JSONObject) {
                    JSONObject currentCtrlJson = (JSONObject) currentCtrl;
                    long baseApkVersionCode = currentCtrlJson.optLong("base_apk_version_code", -1);
                    long fullFixApkVersionCode = currentCtrlJson.optLong("full_fix_apk_version_code", -1);
                    long soVersionCode = currentCtrlJson.optLong("so_version_code", -1);
                    if (baseApkVersionCode == ShareFunc.getPropInt("base_version_code", 0) &&
                            fullFixApkVersionCode == versionCode &&
                            soVersionCode == targetSoVersionCode) {
                        Logger2.logInfo(TAG, "crash over 3 times");
                        reportOnMainThread(context, 8, ShareFunc.getPropInt("current_so_version", 0), targetSoVersionCode,
                                -1, -1, 3);
                        return -1;
                    }
                }

                int forcedInstallation = data.getInt("forced_installation");
                int unforcePromptUpdate = data.optInt("unforce_prompt_update", 1);
                // When installation is not forced and the prompt setting is 1, a stored
                // forget_current_so_fix_version_code equal to the target blocks the update. It
                // still goes ahead if net_type is 0 and forced_wifi, prompt_after and
                // notification_prompt are all 0. Otherwise status 8 with reason 4 is reported.
                if (forcedInstallation == 0 && unforcePromptUpdate == 1) {
                    Object currentConfigInfo = SoFixUtils.getOtherConfigValue(context, "forget_current_so_fix_version_code");
                    if (currentConfigInfo != null && (int) currentConfigInfo == targetSoVersionCode) {
                        int netType = ShareFunc.getPropInt("net_type", 1);
                        boolean silentUpdateWifi = netType == 0 && data.optInt("forced_wifi") == 0 && data.optInt("prompt_after") == 0 && data.optInt("notification_prompt") == 0;
                        Logger2.logInfo(TAG, "ignore update, silentUpdateWifi: " + silentUpdateWifi);
                        if (!silentUpdateWifi) {
                            reportOnMainThread(context, 8, ShareFunc.getPropInt("current_so_version", 0), targetSoVersionCode, -1,
                                    -1, 4);
                            return -1;
                        }
                    }
                }

                // A target below the current so version sets so_fix_version_need_go_back in the so
                // config, and an equal target needs no work; both return -1.
                if (targetSoVersionCode < currentSoVersionCode) {
                    SoFixUtils.putSoConfigInfo(context, "so_fix_version_need_go_back", 1);
                    Logger2.logInfo(TAG, "go back");
                    return -1;
                } else if (targetSoVersionCode == currentSoVersionCode) {
                    Logger2.logInfo(TAG, "same version");
                    return -1;
                }

                allowUnifix = data.getInt("allow_unifix") != 0;
                if (!allowUnifix) {
                    return -1;
                }

                JSONArray soList = data.getJSONArray("so_list");
                // Size falls back from zip_download_size to download_size, then to half the summed
                // so sizes, and the update is dropped when all three are 0. Example: both fields 0
                // and so sizes 4000 and 6000 give 5000. initialSoRemainingDownloadSize keeps the
                // first field's raw value for the Unity check below.
                int soRemainingDownloadSize = data.optInt("zip_download_size");
                int initialSoRemainingDownloadSize = soRemainingDownloadSize;
                if (soRemainingDownloadSize == 0) {
                    soRemainingDownloadSize = data.optInt("download_size");
                }
                int halfSizeOfAllSo = SoFixUtils.getHalfSizeOfAllSo(soList);
                if (soRemainingDownloadSize == 0) {
                    soRemainingDownloadSize = halfSizeOfAllSo;
                }

                Logger2.logDebug(TAG, "halfSizeOfAllSo: " + soRemainingDownloadSize);
                if (soRemainingDownloadSize == 0) {
                    return -1;
                }

                JSONObject spFiles = data.optJSONObject("unity_sp_files");
                Boolean forceUniAs64 = UnityTools.isUnityProject(context);
                // isUnityProject returns a Boolean that may be null. The update proceeds when the
                // answer is known and the app either is not a Unity project, or is one and the
                // reply carries unity_sp_files. Otherwise control falls to the error log and -1.
                if (forceUniAs64 != null && (!forceUniAs64 || spFiles != null)) {

                    if (spFiles != null) {
                        long unitySpFilesSize = spFiles.optLong("size");
                        // When zip_download_size equals the Unity sp-files size, it covered only
                        // those files, so half the so total is added: 3000 plus a half of 5000
                        // gives 8000.
                        if (initialSoRemainingDownloadSize != 0 && initialSoRemainingDownloadSize == unitySpFilesSize) {
                            soRemainingDownloadSize += halfSizeOfAllSo;
                        }
                    }

                    // The full size is rebuilt by doubling the half, so an odd total loses one:
                    // 10001 halves to 5000 and is stored as 10000.
                    ShareFunc.setPropInt("size_of_all_so", halfSizeOfAllSo * 2);
                    ShareFunc.setPropInt("half_size_of_all_so", soRemainingDownloadSize);
                    ShareFunc.setPropStr("apk_exist", String.valueOf(data.getBoolean("apk_exist")));
                    ShareFunc.setPropStr("compatible", String.valueOf(data.getBoolean("compatible")));
                    ShareFunc.setPropStr("so_fix_config", soConfigResponse);
                    ShareFunc.setPropInt("new_so_version_code", targetSoVersionCode);
                    ShareFunc.setPropStr("new_so_version_name", data.getString("target_so_version_name"));
                    ShareFunc.setPropInt("so_forced_wifi", data.getInt("forced_wifi"));
                    ShareFunc.setPropInt("so_unforced_wifi", data.getInt("unforced_wifi"));
                    ShareFunc.setPropInt("so_prompt_network", data.getInt("prompt_network"));
                    ShareFunc.setPropInt("so_prompt_after", data.getInt("prompt_after"));
                    ShareFunc.setPropInt("so_network_limitation", data.getInt("network_limitation"));
                    ShareFunc.setPropInt("so_fault_tolerance", data.getInt("fault_tolerance"));
                    ShareFunc.setPropInt("so_unforce_prompt_update", unforcePromptUpdate);
                    ShareFunc.setPropStr("engine_version", data.optString("engine_version"));
                    ShareFunc.setPropInt("force_update_ready_action", data.optInt("force_update_ready_action"));
                    if (spFiles != null) {
                        ShareFunc.setPropStr("so_unity_sp_files", spFiles.toString());
                    }

                    // notification_prompt is required; a missing value throws into the catch after
                    // the properties above are already written. The title and content stored here
                    // are what showSoUpdatePrompt later shows.
                    int notificationPrompt = data.getInt("notification_prompt");
                    if (notificationPrompt == 1) {
                        ShareFunc.setPropInt("so_notification_prompt", data.getInt("notification_prompt"));
                        ShareFunc.setPropStr("so_prompt_title", data.getString("prompt_title"));
                        ShareFunc.setPropStr("so_prompt_content", data.getString("prompt_content"));
                    }

                    ShareFunc.setPropInt("target_so_version_code", targetSoVersionCode);
                    int downloadBehavior = data.optInt("download_behavior");
                    ShareFunc.setPropInt("so_download_behavior", downloadBehavior);
                    DynamicBgImageUtil.setSoFixBgImage(data.optString("background_image_download_address"));
                    // The tag names the exact set of files regardless of so_list order. It is
                    // passed with the size estimate to DownloadSizeChecker to work out how much is
                    // left to download.
                    String uniqueTag = SoFixUtils.buildSoUpdateTag(soList, spFiles);
                    ShareFunc.setPropStr("so_update_unique_tag", uniqueTag);
                    long zipRemainingDownloadSize = DownloadSizeChecker.getZipRemainingDownloadSize(context, versionCode, targetSoVersionCode, uniqueTag,
                            soList, spFiles, soRemainingDownloadSize);
                    Logger2.logInfo(TAG, "soRemainingDownloadSize: " + zipRemainingDownloadSize);
                    ShareFunc.setPropStr("so_remaining_download_size", String.valueOf(zipRemainingDownloadSize));
                    // The value may be 0, which callers get as a successful check with
                    // installation not forced.
                    return forcedInstallation;
                } else {
                    Logger2.logError(TAG, "failed to check project; or spFilesUrl is invalid");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.logError(TAG, "handleVersionConflict JSONException: " + e.getMessage());
            }
        } else {
            Logger2.logWarning(TAG, "updateSo == null or -1");
        }

        return -1;
    }


    /**
     * Sums each entry's zip_size, using its size field when zip_size is 0 or absent, and halves
     * the total with integer division: sizes 1001 and 2000 give 3001 and then 1500.
     */
    private static int getHalfSizeOfAllSo(JSONArray soList) {
        int allSoSize = 0;
        int sum = 0;
        try {
            for (int i = 0; i < soList.length(); ++i) {
                JSONObject item = soList.getJSONObject(i);
                int soSize = item.optInt("zip_size");
                if (soSize == 0) {
                    soSize = item.getInt("size");
                }
                sum += soSize;
            }
            // the total only counts when every entry could be read
            allSoSize = sum;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.logError(TAG, "getHalfSizeOfAllSo JSONException：" + e.getMessage());
        }
        int size = allSoSize / 2;
        Logger2.logDebug(TAG, "getHalfSizeOfAllSo size：" + size);
        return size;
    }


    /**
     * Despite its name, this reads and caches the current ctrl value rather than clearing
     * anything. The current_ctrl property is used when non-empty; otherwise the value comes from
     * the so config JSON, with "no_so_fixed" when no config exists. When the lookup yields null,
     * null is returned and nothing is cached, so the next call reads the config again.
     */
    public static String clearSoConfig(Context context) {
        Logger2.logDebug(TAG, "getCurrentCtrl ->");
        String currentCtrl = ShareFunc.getPropStr("current_ctrl", "");
        if (TextUtils.isEmpty(currentCtrl)) {
            JSONObject jsonObject = getSoConfigContent(context);
            currentCtrl = jsonObject == null ? "no_so_fixed" : FileProcessingUtils.getStringFromJson(jsonObject, "current_ctrl");
            if (currentCtrl == null) return null;
            ShareFunc.setPropStr("current_ctrl", currentCtrl);
        }
        Logger2.logDebug(TAG, "getCurrentCtrl ->  currentCtrl: " + currentCtrl);
        return currentCtrl;
    }


    /**
     * Builds a fingerprint that does not depend on list order. Entries are sorted by name, their
     * zip_md5 values are joined with "_", the sp-files md5 is appended, and the string is hashed.
     * For entries b (md5 y) and a (md5 x) the input is "x_y_" followed by the sp md5. A null list
     * gives "", and non-object entries are skipped.
     */
    private static String buildSoUpdateTag(JSONArray soList, JSONObject spFiles) {
        if (soList == null) return "";

        List<JSONObject> list = new ArrayList<>(soList.length());
        for (int i = 0; i < soList.length(); i++) {
            JSONObject item = soList.optJSONObject(i);
            if (item != null) {
                list.add(item);
            }
        }

        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                try {
                    return a.optString("name").compareTo(b.optString("name"));
                } catch (Throwable t) {
                    return 0;
                }
            }
        });

        StringBuilder soMd5Builder = new StringBuilder();
        for (JSONObject jsonObject : list) {
            soMd5Builder.append(jsonObject.optString("zip_md5")).append("_");
        }

        if (spFiles != null) {
            soMd5Builder.append(spFiles.optString("md5"));
        }

        return DataInfoUtil.md5Str(soMd5Builder.toString());
    }

    /**
     * Context must be non-null for getPackageName. ip, transid and unix_milli change from call to
     * call, so hasReported and recordReport blank those three before comparing or storing
     * payloads.
     */
    public static JSONObject buildReportJson(Context context, int status, int oldSoVersion, int newSoVersion,
                                             int baseVersionCode, String baseVersionName, int failureType,
                                             int updateFilterCode, long versionCode, String versionName,
                                             long launchCrashTime, int notUpdateReason) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("project", ShareFunc.getPropStr("project"));
        json.put("appkey", ShareFunc.getPropStr("appkey"));
        json.put("bundle_identifier", context.getPackageName());
        json.put("base_version_code", baseVersionCode);
        json.put("base_version_name", baseVersionName);
        json.put("channel_id", ShareFunc.getPropStr("channel_id"));
        json.put("so_version_code", oldSoVersion);
        json.put("version_code", versionCode);
        json.put("version_name", versionName);
        json.put("target_so_version_code", newSoVersion);
        json.put("device_id", ShareFunc.getPropStr("device_id"));
        json.put("unifix_device_id", ShareFunc.getPropStr("unifix_device_id"));
        json.put("brand", ShareFunc.getPropStr("brand"));
        json.put("model", ShareFunc.getPropStr("model"));
        json.put("system_level", ShareFunc.getPropStr("system_level"));
        json.put("unifix_level", ShareFunc.getPropStr("unifix_level"));
        json.put("unifix_status", status);
        json.put("so_fix_failure_type", failureType);
        json.put("update_filter_code", updateFilterCode);
        json.put("ip", ShareFunc.getPropStr("ip", ""));
        json.put("transid", UniFixUtils.getTransid());
        json.put(UNIX_MILLI_KEY, System.currentTimeMillis());
        json.put("install_id", InstallIdUtil.getInstallId(context));
        json.put("data_id", InstallIdUtil.getDataId(context));
        json.put("launch_crash_time", launchCrashTime);
        json.put("current_device_id", UniFixUtils.getCurrentAndroidId());
        json.put("net_type", ShareFunc.getPropInt("net_type", 1));
        json.put("not_update_reason", notUpdateReason);
        return json;
    }

    /**
     * Same as reportOnMainThread with notUpdateReason -1.
     */
    public static void reportStatus(Context context, int status, int oldSoVersion, int newSoVersionCode,
                                    int failureType, int updateFilterCode) {
        reportOnMainThread(context, status, oldSoVersion, newSoVersionCode, failureType, updateFilterCode, -1);
    }

    /**
     * Despite the name, this keeps report work off the main thread. Called on the main looper, it
     * starts a new thread; on any other thread it runs synchronously in the caller. A null context
     * drops the report.
     */
    public static void reportOnMainThread(final Context context, final int status, final int oldSoVersionCode,
                                          final int newSoVersionCode, final int failureType,
                                          final int updateFilterCode, final int notUpdateReason) {
        Logger2.logDebug(TAG, "reportOnMainThread");
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> reportInBackground(context, status, oldSoVersionCode, newSoVersionCode,
                    failureType, updateFilterCode, notUpdateReason)).start();
        } else {
            reportInternal(context, status, oldSoVersionCode, newSoVersionCode, failureType,
                    updateFilterCode, notUpdateReason);
        }
    }

    /**
     * Nothing is sent when the URL is empty or the stored version_code or version_name is missing.
     * Status 0 and 3 are deduplicated: a stored match found by hasReported skips the post, and a
     * post the server accepts is recorded by recordReport. Every other status is posted each time.
     */
    private static void doReport(Context context, String baseUrl, int status, int oldSoVersionCode,
                                 int newSoVersionCode, int baseVersionCode, String baseVersionName,
                                 int failureType, int updateFilterCode, int notUpdateReason) {
        int versionCode = ShareFunc.getPropInt("version_code", 0);
        String versionName = ShareFunc.getPropStr("version_name");
        Logger2.logDebug(TAG, "report oldSoVersion: " + oldSoVersionCode + " newSoVersion: " + newSoVersionCode
                + " baseVersionName: " + baseVersionName + " versionCode:" + versionCode);
        if (TextUtils.isEmpty(baseUrl) || versionCode == 0 || TextUtils.isEmpty(versionName)) return;

        try {
            JSONObject json = buildReportJson(context, status, oldSoVersionCode, newSoVersionCode, baseVersionCode,
                    baseVersionName, failureType, updateFilterCode, versionCode, versionName, -1L, notUpdateReason);
            String formatLog = json.toString();
            // Pretty-printing is attempted only with debug logging on; if it fails, the compact
            // form is logged.
            if (Logger2.DEBUG_ENABLED) {
                try {
                    formatLog = json.toString(4);
                } catch (Exception e) {
                }
            }
            Logger2.logDebug(TAG, "so热更上报参数: " + formatLog);

            boolean readyToReport = true;
            if (status == 0 || status == 3) {
                Logger2.logDebug(TAG, "unifixStatus: " + status
                        + " thread: " + Thread.currentThread().getName());
                readyToReport = !hasReported(context, status, json);
            }

            Logger2.logDebug(TAG, "readyToReport: " + readyToReport);
            if (!readyToReport) {
                return;
            }

            // The post runs on the calling thread, which is why reportOnMainThread moves
            // main-thread calls to a new thread.
            String result = ApkSizeUtil.sendPostData(baseUrl, json.toString());
            Logger2.logInfo(TAG, "so热更上报 result: " + result);
            recordReport(result, context, status, json);
        } catch (Exception e) {
            Logger2.logError(TAG, "report Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A report is recorded only when the reply parses as JSON with code 200. Each status keeps one
     * slot in the reported file, report_null for 0 and report_success for 3. The slot holds the
     * latest payload, with the three changing fields blanked, and the time it was stored, so a new
     * entry overwrites the old one.
     */
    private static void recordReport(String result, Context context, int status, JSONObject json) {
        try {
            if ((status == 0 || status == 3) && !TextUtils.isEmpty(result) && !"-1".equals(result) &&
                    new JSONObject(result).optInt("code") == 200) {
                // Copying through a string lets the blanking below leave the caller's payload
                // untouched.
                JSONObject reported = new JSONObject(json.toString());
                reported.put("ip", "");
                reported.put("transid", "");
                reported.put(UNIX_MILLI_KEY, 0);
                File soFixRootDir = getSoFixRootDir(context);
                File reportFile = new File(soFixRootDir, REPORTED_KEY);
                JSONObject reportJson = FileProcessingUtils.readJsonObject(reportFile);
                if (reportJson == null) {
                    reportJson = new JSONObject();
                }

                if (status == 0) {
                    JSONObject report = new JSONObject();
                    report.put(REPORTED_CONTENT_KEY, reported);
                    report.put(REPORTED_TIME_KEY, System.currentTimeMillis());

                    reportJson.put(REPORT_NULL_KEY, report);
                } else if (status == 3) {
                    JSONObject report = new JSONObject();
                    report.put(REPORTED_CONTENT_KEY, reported);
                    report.put(REPORTED_TIME_KEY, System.currentTimeMillis());

                    reportJson.put(REPORT_SUCCESS_KEY, report);
                }
                FileProcessingUtils.writeJson(reportFile, reportJson);
            }
        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(TAG, "recordReport Exception: " + e.getMessage());
        }
    }

    public synchronized static void setSdkEnabled(boolean enabled) {
        sdkEnabled = enabled;
    }

    public synchronized static boolean getSdkEnabled() {
        return sdkEnabled;
    }

    /**
     * Returns true only when the slot for this status in the reported file holds the same JSON
     * text as the new payload after ip, transid and unix_milli are blanked. A missing file or
     * slot, any other status, or a read error counts as not reported, so the report is sent.
     */
    private static boolean hasReported(Context context, int status, JSONObject json) {
        if (status == 0 || status == 3) {
            try {
                File soFixRootDir = getSoFixRootDir(context);
                File reportFile = new File(soFixRootDir, REPORTED_KEY);
                JSONObject jsonObj = FileProcessingUtils.readJsonObject(reportFile);
                if (jsonObj == null) {
                    return false;
                }
                JSONObject reported = new JSONObject(json.toString());
                reported.put("ip", "");
                reported.put("transid", "");
                reported.put(UNIX_MILLI_KEY, 0);
                if (status == 0) {
                    JSONObject report = jsonObj.optJSONObject(REPORT_NULL_KEY);
                    if (report != null) {
                        JSONObject reportedContent = report.getJSONObject(REPORTED_CONTENT_KEY);
                        if (reported.toString().equals(reportedContent.toString())) {
                            Logger2.logDebug(TAG, "same so report");
                            return true;
                        }
                    }
                } else if (status == 3) {
                    JSONObject report = jsonObj.optJSONObject(REPORT_SUCCESS_KEY);
                    if (report != null) {
                        JSONObject reportedContent = report.getJSONObject(REPORTED_CONTENT_KEY);
                        if (reported.toString().equals(reportedContent.toString())) {
                            Logger2.logDebug(TAG, "same so report");
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                if (Logger2.DEBUG_ENABLED) {
                    e.printStackTrace();
                }
                Logger2.logError(TAG, "hasReported Exception: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Chains clearSoConfig, getReadyCtrl and getReadySoConfigInfoFile to find the ready config
     * file, then writes the key and value into it. Returns false when the ctrl value or the file
     * cannot be resolved, otherwise the result of putSoConfigValue.
     */
    public static boolean updateUniFixReadySoConfigInfo(Context context, String key, Object value) {
        Logger2.logDebug(TAG, "updateUniFixReadySoConfigInfo");
        String currentCtrl = clearSoConfig(context);
        if (currentCtrl == null) return false;

        String readyCtrl = getReadyCtrl(currentCtrl);
        File readySoConfigInfoFile = getReadySoConfigInfoFile(context, readyCtrl);
        if (readySoConfigInfoFile == null) return false;

        return putSoConfigValue(readySoConfigInfoFile, key, value);
    }

    /**
     * Extracts each file entry into targetDir, recreating subdirectories from the entry path and
     * copying in 8 KB chunks. Names ending with the platform separator are treated as directories
     * and skipped. The first entry that resolves outside targetDir stops extraction with false,
     * and files already written stay in place. A missing source, a target that cannot be created,
     * or any I/O error also gives false.
     */
    public static boolean unzipFilePurely(File file, File targetDir) {
        if (file == null || !file.exists()) return false;
        if (!targetDir.exists() && !targetDir.mkdirs()) return false;
        Logger2.logInfo(TAG, "unzipFilePurely -> srcFile: " + file.getAbsolutePath() + "  ; targetDir: " + targetDir.getAbsolutePath());
        ZipFile zipFile = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            ZipFile sourceZip = new ZipFile(file);
            zipFile = sourceZip;

            for (Enumeration<? extends ZipEntry> entries = sourceZip.entries(); entries.hasMoreElements(); zipFile = sourceZip) {
                ZipEntry zipEntry = entries.nextElement();
                String entryName = zipEntry.getName();
                if (!entryName.endsWith(File.separator)) {
                    // Canonical resolution rejects names such as "../x" that would land outside
                    // targetDir.
                    if (!isInsideDir(targetDir, new File(targetDir, entryName))) {
                        Logger2.logError(TAG, "unzipFilePurely -> entry outside targetDir: " + entryName);
                        return false;
                    }
                    File entryDir;
                    // Splits at the last "/": "a/b/c.so" creates targetDir/a/b and writes c.so
                    // there, while a name without "/" is written straight into targetDir.
                    int index = entryName.lastIndexOf("/");
                    if (index > 0) {
                        String fileName = entryName.substring(index + 1);
                        entryDir = new File(targetDir, entryName.substring(0, index));
                        if (!entryDir.exists() && !entryDir.mkdirs()) return false;
                        entryName = fileName;
                    } else {
                        entryDir = targetDir;
                    }
                    inputStream = sourceZip.getInputStream(zipEntry);

                    fileOutputStream = new FileOutputStream(new File(entryDir, entryName));
                    byte[] buffer = new byte[8192];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read > 0) {
                            fileOutputStream.write(buffer, 0, read);
                        } else {
                            fileOutputStream.flush();
                            inputStream.close();
                            fileOutputStream.close();
                            break;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(TAG, "unzipFilePurely -> e: " + e.getMessage());

            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                return false;
            } catch (IOException e2) {
                return false;
            }
        } finally {
            // Runs on both the success and failure paths; errors while closing are ignored.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. A separator is
     * appended to the base so that /data/outside/x does not pass as inside /data/out.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    private static boolean getCurrentCtrl(JSONObject data) {
        return ShareFunc.getPropInt("net_type", 1) == 0 &&
                data.optInt("forced_wifi") == 0 && data.optInt("prompt_after") == 0 &&
                data.optInt("notification_prompt") == 0;
    }

    /**
     * Despite its name, this returns the so API base URL, built from the UNIFIX_PROJECT metadata
     * value and a host chosen by EbChecker.ebEnabled. An asset named unifix_debug_info starting
     * with "http" replaces the host. The first result is cached, and a null context returns null
     * only before that.
     */
    public static String soConfigExists(Context context) {
        if (!TextUtils.isEmpty(soUrl)) return soUrl;

        Logger2.logDebug(TAG, "getSoUrl");
        if (context == null) return null;

        String appId = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_PROJECT");
        String soUrl = (EbChecker.ebEnabled ? "https://unifix-global.example/api/v2/project/"
                : "https://unifix-cn.example/api/v2/project/") + appId + "/so";

        String debugInfo = SoFixUtils.readCtrlConfig(context, "unifix_debug_info");
        // readCtrlConfig returns "" rather than null when the asset is missing, so this test needs
        // no null check.
        if (debugInfo.startsWith("http")) {
            soUrl = debugInfo + "/api/v2/project/" + appId + "/so";
        }

        SoFixUtils.soUrl = soUrl;
        Logger2.logDebug(TAG, "so url: " + soUrl);
        return soUrl;
    }

    /**
     * Posts project, version, ABI and device fields to soInfoUrl and returns the raw response
     * body, or null if building the JSON fails. context must be non-null. When getCurrentAbi
     * returns null, put removes the key, so "platform" is left out of the request.
     */
    private static String queryUpdateSo(Context context, String soInfoUrl, int currentSoVersionCode, int baseVersionCode, int newFullPatchVersionCode) {
        Logger2.logDebug(TAG, "queryUpdateSo  getSoInfoUrl: " + soInfoUrl);
        JSONObject json = new JSONObject();
        try {
            json.put("project", ShareFunc.getPropStr("project"));
            json.put("appkey", ShareFunc.getPropStr("appkey"));
            json.put("bundle_identifier", context.getPackageName());
            json.put("base_version_code", baseVersionCode);
            json.put("version_code", newFullPatchVersionCode);
            json.put("so_version_code", currentSoVersionCode);
            json.put("platform", getCurrentAbi(context));
            json.put("device_id", ShareFunc.getPropStr("device_id"));
            json.put("unifix_device_id", ShareFunc.getPropStr("unifix_device_id"));
            json.put("net_type", ShareFunc.getPropInt("net_type", 1));
            json.put("channel_id", ShareFunc.getPropStr("channel_id"));
            json.put("ip", ShareFunc.getPropStr("ip", ""));
            json.put("brand", ShareFunc.getPropStr("brand"));
            json.put("model", UniFixUtils.getSystemModel());
            json.put("system_level", ShareFunc.getPropStr("system_level"));
            // The eb field is present only when enabled, never sent as false.
            if (EbChecker.ebEnabled)
                json.put("eb", true);

            String formatLog = json.toString();
            if (Logger2.DEBUG_ENABLED) {
                try {
                    formatLog = json.toString(4);
                } catch (Exception e) {
                }
            }
            Logger2.logDebug(TAG, "获取so更新配置的请求参数: " + formatLog);
            return ApkSizeUtil.sendPostData(soInfoUrl, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.logError(TAG, "queryUpdateSo Exception：" + e.getMessage());
        }
        return null;
    }


    /**
     * Resolves the report URL and the app's own version code and name, then runs doReport. Every
     * Throwable is caught and logged, so a failing report neither reaches the caller nor ends the
     * spawned thread with an uncaught error.
     */
    private static void reportInternal(Context context, int status, int oldSoVersionCode,
                                       int newSoVersionCode, int failureType,
                                       int updateFilterCode, int notUpdateReason) {
        try {
            String soInfoUrl = deleteSoConfigInfo(context);
            doReport(context, soInfoUrl, status, oldSoVersionCode, newSoVersionCode,
                    UniFixUtils.getAppVersionCode(context), UniFixUtils.getAppVersionName(context),
                    failureType, updateFilterCode, notUpdateReason);
        } catch (Throwable t) {
            Logger2.logError(TAG, "report -> t: " + t);
        }
    }

    /** Empties the directory: deletes it with all it holds and makes it again. */
    public static boolean prepareDir(File dir) {
        // Short-circuit: when deletion fails, mkdirs is not attempted and false is returned.
        return deleteRecursively(dir) && dir.mkdirs();
    }

    public static void setSoFixReady(boolean flag) {
        soFixReady = flag;
    }

    public static boolean getSoFixReady() {
        return soFixReady;
    }

    /**
     * Despite its name, this deletes nothing: it appends "/report" to the base URL from
     * soConfigExists to form the report endpoint, returning null only for a null context.
     */
    public static String deleteSoConfigInfo(Context context) {
        Logger2.logDebug(TAG, "getSoReportUrl");
        if (context == null) return null;

        String baseUrl = soConfigExists(context);
        String appUrl = baseUrl + "/report";
        Logger2.logDebug(TAG, "so report url: " + appUrl);
        return appUrl;
    }

    private static void reportInBackground(Context context, int status, int oldSoVersionCode,
                                           int newSoVersionCode, int failureType,
                                           int updateFilterCode, int notUpdateReason) {
        reportInternal(context, status, oldSoVersionCode, newSoVersionCode, failureType, updateFilterCode, notUpdateReason);
    }

    /**
     * Reads the whole asset as text in the default charset, sizing the buffer from available().
     * Returns "" when the asset cannot be opened or read, never null.
     */
    private static String readCtrlConfig(Context context, String fileName) {
        Logger2.logDebug(TAG, "getAssetsFileContent");

        String resultStr = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            resultStr = new String(buffer);
        } catch (Exception e) {
            Logger2.logWarning(TAG, "getAssetsFileContent IOException: " + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger2.logWarning(TAG, "" + e.getMessage());
            }
        }

        return resultStr;
    }

    /**
     * Despite its name, this removes the report_success slot from the reported file, because
     * JSONObject.put with a null value removes the key. The next status 3 report with the same
     * content is then posted again, while report_null is left as it is.
     */
    public static void getCurrentCtrlFromConfig(Context context) {
        try {
            File soFixRootDir = getSoFixRootDir(context);
            File reportFile = new File(soFixRootDir, REPORTED_KEY);
            JSONObject jsonObject = FileProcessingUtils.readJsonObject(reportFile);
            if (jsonObject != null) {
                if (jsonObject.has(REPORT_SUCCESS_KEY)) {
                    jsonObject.put(REPORT_SUCCESS_KEY, null);
                    FileProcessingUtils.writeJson(reportFile, jsonObject);
                    Logger2.logInfo(TAG, "clearSuccessReport -> do clear");
                }
            }
        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(TAG, "clearSuccessReport Exception: " + e.getMessage());
        }
    }

    /**
     * Resolves the ABI in this order: the cached ShareFunc property, the so config's current_abi,
     * the lone subdirectory of lib under so_fix_target_full_dir, then a scan of the installed APK.
     * The first non-null answer is cached in the property. When every source fails, null is
     * returned and nothing is cached.
     */
    public static String getCurrentAbi(Context context) {
        Logger2.logDebug(TAG, "getCurrentAbi");
        String currentAbi = ShareFunc.getPropStr("current_abi");
        if (currentAbi == null) {
            currentAbi = (String) getSoConfigInfoByKey(context, "current_abi");
            if (currentAbi == null) {
                String newApkDir = ShareFunc.getPropStr("so_fix_target_full_dir");
                Logger2.logDebug(TAG, " newApkDir：" + newApkDir);
                File fullLibSoDir = new File(newApkDir, "lib");
                String[] fullLibList = fullLibSoDir.list();
                // The lib directory decides only when it holds exactly one entry, since two or
                // more would not name a single ABI.
                if (fullLibSoDir.exists() && fullLibList != null && fullLibList.length == 1) {
                    currentAbi = fullLibList[0];
                }
                if (currentAbi == null) {
                    String realCurrentAbi = getRealCurrentAbi(context);
                    Logger2.logDebug(TAG, "realCurrentAbi: " + realCurrentAbi);
                    if (realCurrentAbi == null) {
                        return null;
                    }
                    currentAbi = realCurrentAbi;
                }
            }
        }
        ShareFunc.setPropStr("current_abi", currentAbi);
        Logger2.logDebug(TAG, "currentAbi: " + currentAbi);
        return currentAbi;
    }

    /**
     * Shows a system notification with the title and content stored by handleVersionConflict, and
     * does nothing unless so_notification_prompt is non-zero. From Android 8.0 a notification
     * needs an existing channel, so one named after channel_id is created first.
     */
    public static void showSoUpdatePrompt(Context context) {
        int value = ShareFunc.getPropInt("so_notification_prompt", 0);
        if (value == 0 || context == null) {
            return;
        }
        String promptTitle = ShareFunc.getPropStr("so_prompt_title", "");
        String promptContent = ShareFunc.getPropStr("so_prompt_content", "");
        String channelId = ShareFunc.getPropStr("channel_id");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.createChannel(context, channelId, channelId);
        }
        int smallIcon = ResourceUtil.getResourceId(context, "ic_dialog_info", "drawable");
        NotificationUtil.showNotification(context, channelId, promptTitle, promptContent, smallIcon, System.currentTimeMillis());
    }

    /**
     * Collects ABI folder names from APK entries shaped like lib/<abi>/<name>.so, keeps those that
     * appear in the "abis" config in config order, and picks the first. lib/arm64-v8a/libgame.so
     * yields arm64-v8a. A read or parse failure, a missing or empty config, or no overlap returns
     * null.
     */
    private static String getRealCurrentAbi(Context context) {
        String currentAbi = null;
        String installApkPath = DataInfoUtil.getBaseApkPath(context);
        if (TextUtils.isEmpty(installApkPath)) return null;

        File file = new File(installApkPath);
        if (!file.exists()) return null;

        Set<String> set = new HashSet();
        try (ZipFile zipFile = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String name = zipEntry.getName();
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    int end = name.lastIndexOf("/");
                    set.add(name.substring(name.indexOf("/") + 1, end));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        JSONArray supportedAbis = (JSONArray) SoFixUtils.getOtherConfigValue(context, "abis");
        Logger2.logDebug(TAG, "supportedAbis " + supportedAbis);
        if (supportedAbis == null || supportedAbis.length() == 0 || set.size() == 0) return null;

        List<String> list = new ArrayList(set.size());
        String firstSupportedAbi = "";
        for (int i = 0; i < supportedAbis.length(); i++) {
            try {
                String abi = supportedAbis.getString(i);
                if (i == 0) {
                    firstSupportedAbi = abi;
                }
                if (set.contains(abi)) {
                    list.add(abi);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        Logger2.logDebug(TAG, "firstSupportedAbi: " + firstSupportedAbi);
        if (TextUtils.isEmpty(firstSupportedAbi)) return null;
        if (list.size() == 0) return null;

        currentAbi = list.get(0);
        // When the first configured ABI is an x86 variant, the ABI of the native library directory
        // decides the pick. Example: config ["x86_64","arm64-v8a"], the APK holds both, and the
        // directory names arm64, so arm64-v8a is chosen. A 32-bit x86 directory turns an x86_64
        // pick into x86, or into null when the APK has no x86.
        if (firstSupportedAbi.contains("x86")) {
            String nativeLibAbi = UniFixUtils.getUseAbiFromNativeLibraryDir((Activity) context);
            // arm64 is tested before arm because any name containing "arm64" also contains "arm".
            if (nativeLibAbi.contains("arm64") && list.contains("arm64-v8a")) {
                currentAbi = "arm64-v8a";
            } else if (nativeLibAbi.contains("arm") && list.contains("armeabi-v7a")) {
                currentAbi = "armeabi-v7a";
            } else if (nativeLibAbi.contains("x86") && "x86_64".equals(currentAbi) && !nativeLibAbi.contains("x86_64")) {
                currentAbi = list.contains("x86") ? "x86" : null;
            }
        }

        Logger2.logDebug(TAG, "realSupAbi: " + currentAbi);
        return currentAbi;
    }
}
