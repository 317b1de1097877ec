/*
 * Builds and posts status reports about hot-fix and native-library updates, and keeps local
 * records so the same report is not sent twice. getRequestJson gathers device, app and channel
 * details into a PostRequestModel, caching most values in ShareFunc properties, and model2Json
 * turns the model into JSON. doSendPostRequest posts that JSON. On a launch report it also posts
 * the pending crash-on-launch and failed-report records and marks or deletes them on a code-200
 * reply. sendPostRequest moves the work off the main thread, and recordReport and hasReported
 * together stop identical launch reports within 24 hours.
 */
package com.netease.ntunisdk.unifix.model;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.cps.CpsChannelHelper;
import com.netease.ntunisdk.unifix.cps.CpsFooter;
import com.netease.ntunisdk.unifix.cps.CpsSection;
import com.netease.ntunisdk.unifix.cps.ByteUtil;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix.util.EbChecker;
import com.netease.ntunisdk.unifix.util.ApkSizeUtil;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileProcessingUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.LaunchCrashInfoUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.DataInfoUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.InstallIdUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton with no per-call state, so every caller shares the same instance and the
 * same on-disk records.
 */
public class PostRequestHelper{
    private static final String TAG = "PostRequestHelper";

    /**
     * Name of the file in the UniFix directory that holds the last successful launch report, and
     * the key that marks something as reported.
     */
    public static final String REPORTED = "reported";
    public static final String REPORTED_TIME = "reported_time";
    public static final String REPORTED_CONTENT = "reported_content";

    private volatile boolean fullFixReportedFlag = true;

    /**
     * Cool-down for repeating an identical launch report: 24 × 60 × 60 × 1000 = 86,400,000 ms,
     * which is one day.
     */
    public static final long REPORT_CD = 24L * 60L * 60L * 1000L;

    /**
     * Private so instances come only from getInstance.
     */
    private PostRequestHelper() {
    }

    /**
     * Volatile so a thread that sees a non-null reference also sees the fully built object in the
     * double-checked lookup below.
     */
    private static volatile PostRequestHelper instance;

    /**
     * Double-checked locking: the outer check avoids taking the class lock once the instance
     * exists, and the inner check stops two threads that both saw null from each creating an
     * instance.
     */
    public static PostRequestHelper getInstance() {
        if (instance == null) {
            synchronized (PostRequestHelper.class) {
                if (instance == null) {
                    instance = new PostRequestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the stored record exists, is under REPORT_CD old, and its content
     * equals this payload once the per-call fields are blanked; any read or parse failure counts
     * as not reported, so the report is sent again.
     */
    private boolean hasReported(Context ctx, String json) {
        try {
            String uf_dir = UniFixUtils.getDir(ctx);
            File reported = new File(uf_dir, REPORTED);
            JSONObject object = FileProcessingUtils.readJsonObject(reported);

            // No record file or unreadable JSON means nothing has been reported yet.
            if (object == null) {
                return false;
            }
            // getLong throws if the key is missing, and the catch below then turns that into
            // false.
            long oldTime = object.getLong(REPORTED_TIME);
            long nowTime = System.currentTimeMillis();
            // Example: a record stamped at 1,000 is stale from 1,000 + 86,400,000 + 1 ms onward,
            // so the report goes out again even if the content is unchanged.
            if (nowTime - oldTime > REPORT_CD) {
                return false;
            }
            JSONObject reportedContent = object.getJSONObject(REPORTED_CONTENT);

            // 清空每次都会变化的字段后再比较
            JSONObject jo = new JSONObject(json);
            // These five keys are blanked the same way in recordReport, so the stored copy and
            // this copy differ only in fields that matter.
            jo.put("language", "");
            jo.put("net_type", "");
            jo.put("ip", "");
            jo.put("transid", "");
            jo.put("unix_milli", 0);

            // Comparison is on the serialized text, so the fresh payload and the stored one must
            // produce the same key order and values to count as a repeat.
            if (jo.toString().equals(reportedContent.toString())) {
                return true;
            }
        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(TAG, "hasReported -> e: " + e);
        }
        return false;
    }

    /**
     * Reflects over the model's own declared fields and copies each String, Integer, JSONArray,
     * Boolean or Long into JSON under the field's name. Fields of other types are dropped, and so
     * are null fields, since instanceof fails on null.
     */
    private JSONObject model2Json(PostRequestModel model) {
        JSONObject jsonObj = new JSONObject();
        // getDeclaredFields ignores superclass fields, so only fields declared on the model's own
        // class are reported.
        Field[] fields = model.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                // Empty strings are skipped, so a string value that was never set does not appear
                // as a key.
                if (field.get(model) instanceof String) {
                    String str = (String) field.get(model);
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    jsonObj.put(field.getName(), str);
                } else if (field.get(model) instanceof Integer) {
                    int i = (int) field.get(model);
                    // 值为 -2 的整型字段不上报
                    if (i == -2) {
                        continue;
                    }
                    jsonObj.put(field.getName(), i);

                } else if (field.get(model) instanceof JSONArray) {
                    Object object = field.get(model);
                    if (object == null) {
                        continue;
                    }
                    jsonObj.put(field.getName(), object);
                } else if (field.get(model) instanceof Boolean) {
                    Object object = field.get(model);
                    if (object == null) {
                        continue;
                    }
                    jsonObj.put(field.getName(), object);
                } else if (field.get(model) instanceof Long) {
                    Object object = field.get(model);
                    if (object == null) {
                        continue;
                    }
                    jsonObj.put(field.getName(), object);
                }
            } catch (Exception e) {
                Logger2.logError(TAG, "model2Json Exception : " + e);
            }

        }
        return jsonObj;
    }

    /**
     * Stores the current time and a blanked copy of the sent JSON, but only after the server
     * replied with code 200, so hasReported treats only confirmed deliveries as repeats.
     */
    private void recordReport(String result, Context ctx, String json) {
        try {
            // An empty reply or the string "-1" is treated as no response and nothing is recorded,
            // so the next launch tries again.
            if (!TextUtils.isEmpty(result) && !"-1".equals(result)) {
                JSONObject jo = new JSONObject(result);
                int code = jo.optInt("code");
                // A reply without a code makes optInt return 0, which also skips recording.
                if (code != 200) {
                    return;
                }
                String uf_dir = UniFixUtils.getDir(ctx);
                File file = new File(uf_dir, REPORTED);

                JSONObject reporteObject = new JSONObject();
                reporteObject.put(REPORTED_TIME, System.currentTimeMillis());
                // Blanks the same five fields as hasReported; changing one list without the other
                // would make every launch look new.
                JSONObject reportedContent = new JSONObject(json);
                reportedContent.put("language", "");
                reportedContent.put("net_type", "");
                reportedContent.put("ip", "");
                reportedContent.put("transid", "");
                reportedContent.put("unix_milli", 0);
                reporteObject.put(REPORTED_CONTENT, reportedContent);

                FileProcessingUtils.writeJson(file, reporteObject);

            }
        } catch (Exception e) {
            if (Logger2.DEBUG_ENABLED) {
                e.printStackTrace();
            }
            Logger2.logError(TAG, "recordReport -> e: " + e);
        }
    }

    /**
     * With launchReport false, builds one report and posts it. With launchReport true, posts the
     * launch report unless hasReported says it is a repeat, then runs several follow-up steps,
     * each in its own try block so that one failure does not stop the others: native-library
     * success and current-version reports, pending crash-on-launch reports, and retries of stored
     * failed reports.
     */
    public void doSendPostRequest(final Context context, String urlPath, final int unifixStatus, int unifixVersionCode, final boolean launchReport, int notUpdateReason) {
        try {
            Logger2.logDebug(TAG, "doSendPostRequest launchReport: " + launchReport);
            Logger2.logDebug(TAG, "doSendPostRequest thread name: " + Thread.currentThread().getName());
            // An empty or null URL stops everything, including the follow-up launch steps below.
            if ("".equals(urlPath) || TextUtils.isEmpty(urlPath)) {
                return;
            }
            // -1 is passed through as the update filter code; model2Json only drops integer fields
            // equal to -2, so it is reported as is.
            int update_filter = -1;
            // launchReport goes in as args[0], which getRequestJson reads as its overlay-update
            // flag. When launchReport is false, that method rewrites is_unifix and
            // is_unifix_overlay from the stored config.
            String results = getRequestJson(context, VerifyInfoUtils.getApkConfigInfo(context), unifixStatus, unifixVersionCode, update_filter, launchReport, notUpdateReason);

            //补上报
            if (launchReport) {
                try {
                    // Only launch reports are deduplicated; non-launch reports in the else branch
                    // are always posted.
                    final boolean hasReported = hasReported(context, results);
                    Logger2.logInfo(TAG, "hasReported: " + hasReported);

                    // recordReport runs only after a real send, so a suppressed repeat keeps its
                    // original timestamp and the 24-hour window counts from the first confirmed
                    // delivery.
                    if (!hasReported) {
                        String result = ApkSizeUtil.sendPostData(urlPath, results);
                        recordReport(result, context, results);
                    }
                } catch (Exception e) {
                    if (Logger2.DEBUG_ENABLED) {
                        e.printStackTrace();
                    }
                    Logger2.logError(TAG, "doSendPostRequest -> e: " + e);
                }

                // so fix 成功校验
                try {
                    // Reads static fields of SoUpdateFlag through the app's class loader with
                    // initialization off, and reports status 3 when the update flag is set.
                    Class<?> soUpdateFlag = null;
                    boolean flag = false;
                    int oldSoVersionCode = -1;
                    int soVersionCode = -1;

                    soUpdateFlag = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag", false, context.getClassLoader());
                    Field soUpdateFlagField = ShareReflectUtil.findField(soUpdateFlag, "soUpdateFlag");
                    Field soVersionCodeOldField = ShareReflectUtil.findField(soUpdateFlag, "soVersionCodeOld");
                    Field soVersionCodeField = ShareReflectUtil.findField(soUpdateFlag, "soVersionCode");

                    // get(null) reads static fields; a missing class or field throws, and the
                    // catch below skips this step.
                    flag = (Boolean) soUpdateFlagField.get(null);
                    oldSoVersionCode = (int) soVersionCodeOldField.get(null);
                    soVersionCode = (int) soVersionCodeField.get(null);

                    Logger2.logDebug(TAG, "flag: " + flag + " soFixSuccessFlagFlag: " + SoFixUtils.verboseLog);
                    // When the flag is true and SoFixUtils.verboseLog is still set, status 3 is
                    // reported with the old and new native-library versions. verboseLog is cleared
                    // before the call, so later passes with the flag still set skip the report.
                    if (soUpdateFlagField.get(null) != null) {
                        flag = (Boolean) soUpdateFlagField.get(null);
                        if (flag) {
                            if (SoFixUtils.verboseLog) { //避免重复上报，只上报一次修复成功的日志
                                SoFixUtils.verboseLog = false;
                                SoFixUtils.reportStatus(context, 3, oldSoVersionCode, soVersionCode, -1, -1);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (Logger2.DEBUG_ENABLED) {
                        e.printStackTrace();
                    }
                    Logger2.logError(TAG, "doSendPostRequest -> e: " + e);
                }

                try {
                    // The currently running native-library version comes from the so_version_code
                    // config entry, or falls back to the stored apk version_code when that entry
                    // is absent.
                    int apk_version_code = ShareFunc.getPropInt("version_code", 0);
                    Object obj = SoFixUtils.getSoConfigInfoByKey(context, "so_version_code");//当前运行so版本号
                    int so_version_code = (obj == null) ? apk_version_code : (int) obj;
                    Logger2.logDebug(TAG, "current running soVersionCode: " + so_version_code);
                    //更新当前运行so版本
                    ShareFunc.setPropInt("current_so_version", so_version_code);
                    // Status 0 is reported with the same version as both old and new, after
                    // current_so_version has been saved.
                    SoFixUtils.reportStatus(context, 0, so_version_code, so_version_code, -1, -1);
                } catch (Exception e) {
                    if (Logger2.DEBUG_ENABLED) {
                        e.printStackTrace();
                    }
                    Logger2.logError(TAG, "doSendPostRequest -> e: " + e);
                }

                // apk启动失败上报上次的上报信息
                try {
                    // A pending apk crash-on-launch record is sent once: it is marked reported in
                    // apk_lc.info only after a code-200 reply, so a failed send is retried on the
                    // next launch.
                    LaunchCrashInfoUtil.ApkLaunchCrashInfo apkLaunchCrashInfo = LaunchCrashInfoUtil.getTheApkLaunchCrashInfo(context);
                    if(apkLaunchCrashInfo != null && !apkLaunchCrashInfo.reported) {
                        // Starts from the current payload and overrides the version fields with
                        // the crash record's old version, sets unifix_status 8, and uses the
                        // record's new version as unifix_version_code.
                        JSONObject reportText = new JSONObject(results);
                        reportText.put("unifix_status", 8);
                        reportText.put("base_version_code", apkLaunchCrashInfo.oldVersionCode);
                        reportText.put("base_version_name", apkLaunchCrashInfo.oldVersionName);
                        reportText.put("version_code", apkLaunchCrashInfo.oldVersionCode);
                        reportText.put("version_name", apkLaunchCrashInfo.oldVersionName);
                        reportText.put("unifix_version_code", apkLaunchCrashInfo.newVersionCode);
                        reportText.put("unix_milli", System.currentTimeMillis());
                        reportText.put("is_unifix", 1);
                        reportText.put("is_unifix_overlay", 0);
                        reportText.put("launch_crash_time", apkLaunchCrashInfo.launchCrashTime);

                        // Goes to the same URL as the launch report, and skips hasReported and
                        // recordReport.
                        String post_result = ApkSizeUtil.sendPostData(urlPath, reportText.toString());
                        if(!TextUtils.isEmpty(post_result) && !"-1".equals(post_result)) {
                            JSONObject res = new JSONObject(post_result);
                            int code = res.optInt("code");
                            if (code == 200) {
                                // 标记为已上报并写回本地
                                try {
                                    // Writes the whole record back with reported set to true, so
                                    // getTheApkLaunchCrashInfo's reported check skips it next
                                    // time; if the write fails, only a log entry is made.
                                    apkLaunchCrashInfo.json.put("reported", true);
                                    LogUtil.d("LaunchCrashInfo", "writeApkLaunchCrashInfoWithReported -> writeString: "
                                            + DataInfoUtil.writeString(new File(context.getDir("uf_data", Context.MODE_PRIVATE), "apk_lc.info").getAbsolutePath(),
                                            apkLaunchCrashInfo.json.toString()));
                                } catch (Exception e) {
                                    if (LogUtil.isDebug) {
                                        e.printStackTrace();
                                    }
                                    LogUtil.e("LaunchCrashInfo", "writeApkLaunchCrashInfoWithReported -> e: " + e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (Logger2.DEBUG_ENABLED) {
                        e.printStackTrace();
                    }
                    Logger2.logError(TAG, "doSendPostRequest -> e: " + e);
                }

                // so启动失败上报上次的上报信息
                try {
                    // Same one-time pattern for the native-library crash record, stored in
                    // so_lc.info, with status 7 and the report body built by
                    // SoFixUtils.buildReportJson.
                    LaunchCrashInfoUtil.SoLaunchCrashInfo soLaunchCrashInfo = LaunchCrashInfoUtil.getTheSoLaunchCrashInfo(context);
                    if(soLaunchCrashInfo != null && !soLaunchCrashInfo.reported) {
                        // The record's long version codes are narrowed to int for buildReportJson.
                        int soUpdateStatus = 7;
                        JSONObject reportText = SoFixUtils.buildReportJson(context, soUpdateStatus, (int) soLaunchCrashInfo.lastSoRunningVersionCode, (int) soLaunchCrashInfo.soVersionCode, (int) soLaunchCrashInfo.baseApkVersionCode,
                                soLaunchCrashInfo.baseApkVersionName, -1, -1, soLaunchCrashInfo.fullFixApkVersionCode, soLaunchCrashInfo.fullFixApkVersionName, soLaunchCrashInfo.launchCrashTime, -1);
                        // The destination is the string returned by SoFixUtils.deleteSoConfigInfo,
                        // not urlPath.
                        String post_result = ApkSizeUtil.sendPostData(SoFixUtils.deleteSoConfigInfo(context), reportText.toString());
                        if(!TextUtils.isEmpty(post_result) && !"-1".equals(post_result)) {
                            JSONObject res = new JSONObject(post_result);
                            int code = res.optInt("code");
                            if (code == 200) {
                                // 标记为已上报并写回本地
                                try {
                                    soLaunchCrashInfo.json.put("reported", true);
                                    LogUtil.d("LaunchCrashInfo", "writeSoLaunchCrashInfoWithReported -> writeString: "
                                            + DataInfoUtil.writeString(new File(context.getDir("uf_data", Context.MODE_PRIVATE), "so_lc.info").getAbsolutePath(),
                                            soLaunchCrashInfo.json.toString()));
                                } catch (Exception e) {
                                    if (LogUtil.isDebug) {
                                        e.printStackTrace();
                                    }
                                    LogUtil.e("LaunchCrashInfo", "writeSoLaunchCrashInfoWithReported -> e: " + e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (Logger2.DEBUG_ENABLED) {
                        e.printStackTrace();
                    }
                    Logger2.logError(TAG, "doSendPostRequest -> e: " + e);
                }

                // 重新上报之前上报失败的apk记录，成功后删除记录文件
                try {
                    // A stored apk report that failed earlier is re-sent as stored to the
                    // post_url_path property, and the file is deleted only on a code-200 reply.
                    File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), "apk_not_update_reason.info");
                    if (file.exists()) {
                        String content = DataInfoUtil.readString(file.getAbsolutePath());
                        if (!TextUtils.isEmpty(content)) {
                            String post_result = ApkSizeUtil.sendPostData(ShareFunc.getPropStr("post_url_path", ""), content);
                            // An empty reply makes the JSONObject constructor throw; the Throwable
                            // catch keeps the file, so it is retried next launch.
                            if (!"-1".equals(post_result) && new JSONObject(post_result).optInt("code") == 200) {
                                file.delete();
                            }
                        }
                    }
                } catch (Throwable t) {
                    Logger2.logError("ReportExit", "retryFailedApkReport -> t: " + t);
                }

                // 重新上报之前上报失败的so记录，成功后删除记录文件
                try {
                    // A stored native-library report that failed earlier is parsed, re-sent to the
                    // deleteSoConfigInfo destination, and deleted only on a code-200 reply.
                    // Invalid JSON in the file throws, and the file stays.
                    File file = new File(context.getDir("uf_data", Context.MODE_PRIVATE), "so_not_update_reason.info");
                    if (file.exists()) {
                        String content = DataInfoUtil.readString(file.getAbsolutePath());
                        if (!TextUtils.isEmpty(content)) {
                            JSONObject reportText = new JSONObject(content);
                            String post_result = ApkSizeUtil.sendPostData(SoFixUtils.deleteSoConfigInfo(context), reportText.toString());
                            if (!"-1".equals(post_result) && new JSONObject(post_result).optInt("code") == 200) {
                                file.delete();
                            }
                        }
                    }
                } catch (Throwable t) {
                    Logger2.logError("ReportExit", "retryFailedSoReport -> t: " + t);
                }
            } else {
                // Non-launch reports are sent once, with no dedup check and no record of the
                // result.
                ApkSizeUtil.sendPostData(urlPath, results);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out the version code to report and saves both is_unifix and version_code to ShareFunc
     * properties.
     */
    public int getPresentVersionCode(String config_info, Context context) {
        int is_unifix = ShareFunc.getPropInt("is_unifix", 0);
        if (!TextUtils.isEmpty(config_info)) {
            //config_info 不为空时从中解析 is_unifix
            is_unifix = VerifyInfoUtils.getIntAttribute("is_unifix", config_info, 0);
        }
        //保存数据到SP中
        ShareFunc.setPropInt("is_unifix", is_unifix);
        //取出原先SP中的version_code
        int version_code = ShareFunc.getPropInt("version_code", 0);
        // Without a patch in effect or without config, the installed app's version code wins,
        // overwriting any stored value.
        if (is_unifix == 0 || "".equals(config_info) || TextUtils.isEmpty(config_info)) {
            version_code = UniFixUtils.getAppVersionCode(context);
        } else if (version_code == 0) {
            version_code = VerifyInfoUtils.getIntAttribute("new_apk_version_code", config_info, 0);
        }

        //保存version_code到SP，供之后使用
        ShareFunc.setPropInt("version_code", version_code);
        return version_code;
    }

    /**
     * Fills a PostRequestModel from manifest meta-data, device info, ShareFunc properties and the
     * config string, saving most values back to ShareFunc as it goes, then serializes it with
     * model2Json. The optional args are an overlay-update flag and a not-update reason.
     */
    public String getRequestJson(Context context, String config_info, int unifixStatus, int unifixVersionCode, int update_filter, Object... args) {
        Logger2.logDebug(TAG, "getRequestJson -> " + Thread.currentThread().getName());
        PostRequestModel model = new PostRequestModel();
        // Most values are written to ShareFunc as they are read, so other code that reads these
        // properties sees the latest report's values even if the post fails.
        ShareFunc.setPropInt("unifix_version_code", unifixVersionCode);
        model.setUnifix_version_code(unifixVersionCode);

        //从 meta-data 中读取 project 名称
        String project = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_PROJECT");
        ShareFunc.setPropStr("project", project);
        model.setProject(project);
        String appkey = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_APP_KEY");
        ShareFunc.setPropStr("appkey", appkey);
        model.setAppkey(appkey);
        String brand = UniFixUtils.getDeviceBrand();
        ShareFunc.setPropStr("brand", brand);
        model.setBrand(brand);
        //获取手机的型号
        String model_str = UniFixUtils.getSystemModel();
        ShareFunc.setPropStr("model", model_str);
        model.setModel(model_str);
        //设备id
        String device_id = UniFixUtils.getAndroidId(context);
        ShareFunc.setPropStr("device_id", device_id);
        model.setDevice_id(device_id);
        //当前的设备
        String current_device_id = UniFixUtils.getCurrentAndroidId();
        model.setCurrent_device_id(current_device_id);
        //当前的渠道id
        String channel_id = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_CHANNEL_ID");
        ShareFunc.setPropStr("channel_id", channel_id);
        model.setChannel_id(channel_id);
        //手机的语言
        String language = UniFixUtils.getSystemLanguage();
        ShareFunc.setPropStr("language", language);
        model.setLanguage(language);
        //获取网络类型信息
        int net_type = ShareFunc.getPropInt("net_type", 1);
        model.setNet_type(net_type);
        // bundle_identifier：从当前运行的apk中获取包名，也就是所谓的“唯一标识”
        String bundle_identifier = UniFixUtils.getAppPackageName(context);
        ShareFunc.setPropStr("bundle_identifier", bundle_identifier);
        model.setBundle_identifier(bundle_identifier);

        // The UniFix device id is created once, as the MD5 of device id + package name + debug
        // suffix, and then reused from the property even if those inputs change later.
        String unifix_device_id = ShareFunc.getPropStr("unifix_device_id", "");
        if(TextUtils.isEmpty(unifix_device_id)){
            String deviceIdPlusPkgName = device_id + bundle_identifier + UniFixUtils.getDebugSuffix(context);
            unifix_device_id = DataInfoUtil.md5Str(deviceIdPlusPkgName);
            ShareFunc.setPropStr("unifix_device_id", unifix_device_id);
        }
        model.setUnifix_device_id(unifix_device_id);

        String system_level = UniFixUtils.getSystemVersion(); //获取系统版本信息
        ShareFunc.setPropStr("system_level", system_level);
        model.setSystem_level(system_level);
        ShareFunc.setPropStr("unifix_level", "1.5.4");
        model.setUnifix_level("1.5.4");


        int patch_result_code = ShareFunc.getPropInt("patch_result_code", -1);
        model.setPatch_result_code(patch_result_code);
        int diff_download_code = ShareFunc.getPropInt("diff_download_code", -1);
        model.setDiff_download_code(diff_download_code);

        // Same is_unifix rule as getPresentVersionCode: the config value, when config is present,
        // overrides the stored one.
        int is_unifix = ShareFunc.getPropInt("is_unifix", 0);
        if (!TextUtils.isEmpty(config_info)) {
            is_unifix = VerifyInfoUtils.getIntAttribute("is_unifix", config_info, 0);
        }

        // is_unifix_overlay
        int is_unifix_overlay = 0;
        // Overlay install is detected when unifixOther.info is valid JSON and its non-zero
        // overlay_install_version_code equals the installed version code. Example: 305 recorded
        // and 305 installed gives 1; 0 or a mismatch leaves 0.
        String uniFixDir = UniFixUtils.getDir(context);
        if (new File(uniFixDir).exists()) {
            String unifixInfoContent = VerifyInfoUtils.readFileInfo(uniFixDir + File.separator + "unifixOther.info");
            if (FileUtil.isJsonString(unifixInfoContent)) {
                int overlayInstallVcode = VerifyInfoUtils.getIntAttribute("overlay_install_version_code", unifixInfoContent, 0);
                if (overlayInstallVcode != 0) {
                    int installedVersionCode = UniFixUtils.getAppVersionCode(context);
                    Logger2.logDebug(TAG, "tryLoadPatchFilesInternal: overlayInstallVersionCode: " + overlayInstallVcode + ", appVersionCode: " + installedVersionCode);
                    if (installedVersionCode == overlayInstallVcode) {
                        is_unifix_overlay = 1;
                    }
                }
            }
        }
        ShareFunc.setPropInt("is_unifix_overlay", is_unifix_overlay);
        model.setIsUnifixOverlay(is_unifix_overlay);
        Logger2.logDebug(TAG, "is_unifix_overlay state: " + is_unifix_overlay);
        //保存数据
        ShareFunc.setPropInt("is_unifix", is_unifix);
        model.setIs_unifix(is_unifix);
        //获取当前存储的版本号信息
        int version_code = getPresentVersionCode(config_info, context);
        ShareFunc.setPropInt("version_code", version_code);
        model.setVersion_code(version_code);
        String version_name = ShareFunc.getPropStr("version_name", "");
        // Version name follows the same rule as the version code: the installed name without a
        // patch or config, otherwise the stored name, or new_apk_version_name from config when
        // nothing is stored.
        if (is_unifix == 0 || "".equals(config_info) || TextUtils.isEmpty(config_info)) {
            //直接从当前apk中读取
            version_name = UniFixUtils.getAppVersionName(context);
        } else if ("".equals(version_name)) {
            //如果读取不到，就从config_info中读取
            version_name = VerifyInfoUtils.getStringAttribute("new_apk_version_name", config_info, "");
        }
        ShareFunc.setPropStr("version_name", version_name);
        model.setVersion_name(version_name);
        // The base version is always the installed app's version, stored under both old_apk_ and
        // base_ keys.
        int base_version_code = UniFixUtils.getAppVersionCode(context);
        ShareFunc.setPropInt("old_apk_version_code", base_version_code);
        ShareFunc.setPropInt("base_version_code", base_version_code);
        model.setBase_version_code(base_version_code);
        String base_version_name = UniFixUtils.getAppVersionName(context);
        ShareFunc.setPropStr("old_apk_version_name", base_version_name);
        ShareFunc.setPropStr("base_version_name", base_version_name);
        model.setBase_version_name(base_version_name);
        //获取server_name，manifest清单文件中配置的
        String server_name = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_SERVER_NAME");
        // Taken together, these steps use a server name already stored in ShareFunc and fall back
        // to the manifest value only when none is stored.
        String serverNamePrev = ShareFunc.getPropStr("server_name", server_name);
        if (!serverNamePrev.equals(server_name)) {
            server_name = ShareFunc.getPropStr("server_name", server_name);
        }
        ShareFunc.setPropStr("server_name", server_name);
        model.setServer_name(server_name);
        //获取ip
        String ip = ShareFunc.getPropStr("ip", "");
        if ("".equals(ip)) {
            ip = UniFixUtils.getNetIp();
        }
        ShareFunc.setPropStr("ip", ip);
        model.setIp(ip);
        model.setUpdateFilterCode(update_filter);
        ShareFunc.setPropInt("record_unifix_status", unifixStatus);
        model.setUnifix_status(unifixStatus);
        //增加cps包类型
        int is_cps_apk = 0;
        // Only the netease and netease_debug channels are checked for an embedded CPS channel; any
        // read error leaves is_cps_apk at 0.
        if ("netease".equals(channel_id) || "netease_debug".equals(channel_id)) {
            RandomAccessFile apkFileReader = null;
            try {
                String baseApkPath = DataInfoUtil.getBaseApkPath(context);
                Logger2.logDebug(TAG, "getRequestJson oldApkPath : " + baseApkPath);
                File apkFile = new File(baseApkPath);
                String comment = CpsChannelHelper.getApkComment(apkFile);
                apkFileReader = new RandomAccessFile(apkFile, "r");
                // The ZIP end-of-central-directory record is 22 bytes plus the archive comment, so
                // this length is passed to CpsFooter.
                int commentLength = comment != null ? comment.length() : 0;
                CpsFooter footer = new CpsFooter(apkFileReader, 22 + commentLength);
                String cps_channel = "";

                // 读取签名块末尾的魔数，判断是否为 v2 签名
                int apkSignContentLen = 16;
                byte[] signFooterBlock = new byte[apkSignContentLen];
                // Reads the 16 bytes that end at footer.sectionSize; in the APK Signature Scheme
                // v2 layout these are the signing block's magic, which sits right before the
                // central directory.
                int startApkSignFlag = footer.sectionSize - apkSignContentLen;
                apkFileReader.seek(startApkSignFlag);
                apkFileReader.readFully(signFooterBlock);

                String marker = new String(signFooterBlock, "UTF-8");
                // A v2 signing block stores its size in the 8 bytes just before the magic, at
                // sectionSize − 24.
                if (marker.startsWith("APK Sig Block")) {
                    System.out.println("v2");
                    int apkBlockLenFlag = 24;
                    apkFileReader.seek(footer.sectionSize - apkBlockLenFlag);
                    long apkBlockLen = ByteUtil.readLong(apkFileReader);
                    // That size excludes the block's own leading 8-byte size field, hence the
                    // extra − 8. Example: sectionSize 100,000 and size 4,088 give a block start of
                    // 95,904.
                    int offset = (int) (footer.sectionSize - apkBlockLen - 8L);
                    CpsSection cpsSection = new CpsSection(apkFileReader, offset);
                    cps_channel = cpsSection.getChannel();
                } else {
                    System.out.println("v1");
                    cps_channel = CpsChannelHelper.getChannelV1(apkFile, comment);
                }

                apkFileReader.close();
                // A non-empty channel marks this as a CPS package and is cached as cps_channel.
                if (!TextUtils.isEmpty(cps_channel)) {
                    is_cps_apk = 1;
                    ShareFunc.setPropStr("cps_channel", cps_channel);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Logger2.logError(TAG, "getRequestJson IOException : " + e.getMessage() + " | extract channel failed");
            } finally {
                if (apkFileReader != null) {
                    try {
                        apkFileReader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        ShareFunc.setPropInt("is_cps_apk", is_cps_apk);
        model.setIs_cps_apk(is_cps_apk);

        model.setBase_apk_abi_list(UniFixUtils.getInstalledApkAbis(context));
        // The eb field is set only when the check is enabled; otherwise it is left as the model's
        // default.
        if (EbChecker.ebEnabled) {
            model.setEb(true);
        }
        model.setTransid(UniFixUtils.getTransid());
        model.setUnix_milli(System.currentTimeMillis());
        model.setInstall_id(InstallIdUtil.getInstallId(context));
        model.setData_id(InstallIdUtil.getDataId(context));
        try {
            // args[0]: 是否为覆盖安装更新；args[1]: 不更新的原因
            if (args != null && args.length > 0) {
                boolean isOverlayUpdate = (boolean) args[0];
                // When not an overlay update and no download address is stored,
                // overlay_installation in the stored config decides the flags: 1 reports an
                // overlay install, anything else a patch. A stored download address forces the
                // overlay flags, and no config leaves the values computed earlier.
                if (!isOverlayUpdate) {
                    String specifiedApkDownloadAddress = ShareFunc.getPropStr("apk_download_address", "");
                    if (TextUtils.isEmpty(specifiedApkDownloadAddress)) {
                        String info = ShareFunc.getPropStr("config_info_str");
                        if (!TextUtils.isEmpty(info)) {
                            JSONObject jsonObject = new JSONObject(info);
                            int overlayInstallation = jsonObject.optInt("overlay_installation");
                            if (overlayInstallation == 1) {
                                model.setIsUnifixOverlay(1);
                                model.setIs_unifix(0);
                            } else {
                                model.setIsUnifixOverlay(0);
                                model.setIs_unifix(1);
                            }
                        }
                    } else {  // overlay update / full update
                        model.setIsUnifixOverlay(1);
                        model.setIs_unifix(0);
                    }
                }
                // The not-update reason is set only when given as an Integer; sendPostRequest
                // passes −1 by default, which is still reported because only −2 is dropped.
                if(args.length > 1 && (args[1] instanceof Integer)) {
                    int notUpdateReason = (int) args[1];
                    model.setNot_update_reason(notUpdateReason);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pretty-printed form is used only for the debug log; the returned string is always
        // the compact serialization.
        JSONObject jsonObject = model2Json(model);
        String msg = jsonObject.toString();
        if (Logger2.DEBUG_ENABLED) {
            try {
                msg = jsonObject.toString(4);
            } catch (Exception e) {
            }
        }
        Logger2.logDebug(TAG, "getRequestJson json : " + msg);
        return jsonObject.toString();
    }


    /**
     * Convenience overload that passes −1 as the not-update reason.
     */
    public void sendPostRequest(final Context ctx, final String urlPath, final int unifixStatus, final int unifixVersionCode) {
        sendPostRequest(ctx, urlPath, unifixStatus, unifixVersionCode, -1);
    }


    /**
     * Always sends a non-launch report: launchReport is false, so no dedup, no recordReport and no
     * follow-up launch steps.
     */
    public void sendPostRequest(final Context ctx, final String urlPath, final int unifixStatus, final int unifixVersionCode, final int notUpdateReason) {
        try {
            Logger2.logDebug(TAG, "sendPostRequest");
            // 避免在主线程发起网络请求
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doSendPostRequest(ctx, urlPath, unifixStatus, unifixVersionCode, false, notUpdateReason);
                    }
                }).start();
            } else {
                doSendPostRequest(ctx, urlPath, unifixStatus, unifixVersionCode, false, notUpdateReason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
