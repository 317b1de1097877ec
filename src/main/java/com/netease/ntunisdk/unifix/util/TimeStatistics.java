/*
 * Times one full-update download and patch and posts a single JSON record of timestamps and
 * durations. The endpoint depends on EbChecker.ebEnabled. downloadStart clears all timing state
 * and records the target version. downloadFinished and patchFinished stamp their end times and
 * call report, which merges those stamps into a device-info object. That object is built from
 * properties once, cached as a string and parsed fresh for every report. When called on the main
 * thread, report moves the post to TaskExecutor.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.thread.BackgroundTask;
import com.netease.ntunisdk.unifix.thread.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeStatistics {

    private static final String logTag = "TimeStatisticsUtil";

    private static final String REPORT_URL_CN = "https://report-cn.example";
    private static final String REPORT_URL_OVERSEA = "https://report-global.example";
    /**
     * Kept as a string and parsed into a new object for each report, so the fields report adds
     * never end up in the cache; reset does not clear it.
     */
    private static String cachedDeviceInfo;

    private static long downloadStartTime;
    private static long downloadEndTime;
    /**
     * Public so patch code elsewhere can set the patch timestamps directly.
     */
    public static long patchStart;
    public static long patchEnd;

    private static long targetVersionCode;
    private static String targetVersionName;

    private static void reset() {
        downloadStartTime = 0;
        downloadEndTime = 0;

        patchStart = 0;
        patchEnd = 0;

        targetVersionCode = 0;
        targetVersionName = null;
    }

    /**
     * Resets first so timestamps from an earlier run never mix with this one.
     */
    public static void downloadStart(long versionCode, String versionName) {
        Logger2.logInfo(logTag, "downloadStart -> targetVerCode: " + versionCode + "  , targetVerName: " + versionName);
        reset();
        downloadStartTime = System.currentTimeMillis();
        targetVersionCode = versionCode;
        targetVersionName = versionName;
    }

    private static void markPatchStart() {
        patchStart = System.currentTimeMillis();
    }

    /**
     * Reports with shouldPatch false once the patch end time is stamped.
     */
    private static void patchFinished(boolean isSuccess) {
        patchEnd = System.currentTimeMillis();
        report(isSuccess, false);
    }

    /**
     * onlyDownload true with success sends nothing; onlyDownload true with failure sends
     * report(false, false); onlyDownload false sends report(isSuccess, true).
     */
    public static void downloadFinished(boolean isSuccess, boolean onlyDownload) {
        downloadEndTime = System.currentTimeMillis();
        if (!onlyDownload || !isSuccess) {
            report(isSuccess, !onlyDownload);
        }
    }

    public static void report(final boolean isSuccess, final boolean shouldPatch) {
        try {
            final JSONObject data = new JSONObject();
            JSONObject androidJson = new JSONObject();
            data.put("android", androidJson);
            JSONObject fullUpdateJson = buildDeviceInfo();
            androidJson.put("full_update", fullUpdateJson);

            fullUpdateJson.put("target_version_code", targetVersionCode);
            fullUpdateJson.put("target_version_name", targetVersionName);

            fullUpdateJson.put("is_success", isSuccess);
            // The "only_download" field receives the shouldPatch argument exactly as passed.
            fullUpdateJson.put("only_download", shouldPatch);

            fullUpdateJson.put("download_start", downloadStartTime);
            fullUpdateJson.put("download_end", downloadEndTime);
            // If downloadStart was never called, downloadStartTime is 0 and this value equals the
            // raw end timestamp.
            fullUpdateJson.put("download_time_consumed", downloadEndTime - downloadStartTime);

            fullUpdateJson.put("patch_start", patchStart);
            fullUpdateJson.put("patch_end", patchEnd);
            fullUpdateJson.put("patch_time_consumed", patchEnd - patchStart);

            // Total time ends at the patch end when one exists; e.g. start 1000, download end 5000
            // and patch end 0 give 4000, while patch end 9000 gives 8000.
            long endTime = patchEnd != 0 ? patchEnd : downloadEndTime;
            fullUpdateJson.put("all_time_consumed", endTime - downloadStartTime);
            String tmpUrl = EbChecker.ebEnabled ? REPORT_URL_OVERSEA : REPORT_URL_CN;
            // Avoid network access on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // data and url are final so the background task can send the same payload after
                // this method returns.
                final String url = tmpUrl;
                TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
                    @Override
                    public Object doInBackground() {
                        ApkSizeUtil.sendPostData(url, data.toString());
                        return null;
                    }
                });
            } else {
                // Off the main thread the post runs on the caller's thread and blocks until
                // sendPostData returns.
                ApkSizeUtil.sendPostData(tmpUrl, data.toString());
            }
        } catch (Exception e) {
            if(Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(logTag, "report -> e: " + e.getMessage());
        }
    }

    /**
     * The first call reads every property and caches the result, so property changes made
     * afterwards are not reported until the process restarts.
     */
    private static JSONObject buildDeviceInfo() throws JSONException {
        JSONObject jsonObject;
        if (cachedDeviceInfo == null) {
            jsonObject = new JSONObject();
            jsonObject.put("project", ShareFunc.getPropStr("project"));
            jsonObject.put("brand", ShareFunc.getPropStr("brand"));
            jsonObject.put("model", ShareFunc.getPropStr("model"));
            jsonObject.put("device_id", ShareFunc.getPropStr("device_id"));
            jsonObject.put("unifix_device_id", ShareFunc.getPropStr("unifix_device_id"));
            jsonObject.put("channel_id", ShareFunc.getPropStr("channel_id"));
            jsonObject.put("language", ShareFunc.getPropStr("language"));
            jsonObject.put("net_type", ShareFunc.getPropInt("net_type", 1));
            jsonObject.put("bundle_identifier", ShareFunc.getPropStr("bundle_identifier"));
            jsonObject.put("system_level", ShareFunc.getPropStr("system_level"));
            jsonObject.put("unifix_level", ShareFunc.getPropStr("unifix_level"));
            int is_unifix = ShareFunc.getPropInt("is_unifix", 0);
            int is_unifix_overlay = ShareFunc.getPropInt("is_unifix_overlay", 0);
            // A non-empty "apk_download_address" gives is_unifix 0 and is_unifix_overlay 1;
            // otherwise "config_info_str" with overlay_installation 1 gives 0/1 and any other
            // value 1/0; with neither set, the stored properties stay. A parse failure is printed
            // and the values set so far are kept.
            try {
                String apk_download_address = ShareFunc.getPropStr("apk_download_address", "");
                if (!TextUtils.isEmpty(apk_download_address)) {
                    is_unifix = 0;
                    is_unifix_overlay = 1;
                } else {
                    String config_info = ShareFunc.getPropStr("config_info_str");
                    if (!TextUtils.isEmpty(config_info)) {
                        JSONObject info = new JSONObject(config_info);
                        if (info.optInt("overlay_installation") == 1) {
                            is_unifix = 0;
                            is_unifix_overlay = 1;
                        } else {
                            is_unifix = 1;
                            is_unifix_overlay = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonObject.put("is_unifix", is_unifix);
            jsonObject.put("is_unifix_overlay", is_unifix_overlay);
            jsonObject.put("version_code", ShareFunc.getPropInt("version_code", 0));
            jsonObject.put("version_name", ShareFunc.getPropStr("version_name"));
            jsonObject.put("base_version_code", ShareFunc.getPropInt("base_version_code", 0));
            jsonObject.put("base_version_name", ShareFunc.getPropStr("base_version_name"));
            jsonObject.put("server_name", ShareFunc.getPropStr("server_name"));
            jsonObject.put("ip", ShareFunc.getPropStr("ip"));
            jsonObject.put("is_cps_apk", ShareFunc.getPropInt("is_cps_apk", 0));
            cachedDeviceInfo = jsonObject.toString();
        } else {
            jsonObject = new JSONObject(cachedDeviceInfo);
        }
        return jsonObject;
    }

}
