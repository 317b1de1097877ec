/*
 * Serves as an extension channel with no login or payment that answers three extendFunc requests
 * from a web page: the SDK version and supported hash algorithms, the installed apk's hash,
 * version and signatures, and an update. An update downloads either a patch or a full apk through
 * DownloadManager. A patch is merged with the installed apk by HPatch2 on a background executor.
 * The finished apk path is stored in SharedPreferences under a key built from url, size and md5,
 * then handed to ApkInstaller. The volatile inProgress flag allows one task at a time, and replies
 * go back to the page through wvCallback.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.thread.Worker;
import com.github.sisong.HPatch2;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.view.Alerter;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件补丁下载 SDK
 * 下载补丁文件或完整 apk，补丁与当前安装包合成新 apk 后拉起系统安装
 */
public class SdkUnifixExtras extends SdkBase {

    private static final String TAG = "SdkUnifixExtras";
    private static final String CHANNEL = "unifix_extras";
    private static final String VER = "0.0.2";
    /**
     * Opened lazily by ufPatch or after a successful merge; it maps a uniqueId to the path of a
     * finished apk.
     */
    private SharedPreferences sharedPreferences;

    public SdkUnifixExtras(Context ctx) {
        super(ctx);
        // Both inner-mode features are set in the constructor, before init or any other call.
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        // DownloadManager must be initialised here before ufPatch can call process; the listener
        // always gets code 0.
        DownloadManager.init(myCtx);
        UfJlUitils.initEventInfo(myCtx);
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * The account, manager, user-info and order hooks do nothing, and the uid and session are
     * empty strings; all work of this channel goes through extendFunc.
     */
    @Override
    public void login() {

    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo assignedOrder) {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    /**
     * Same value as getSDKVersion; getSdkInfo reports it to the page as sdkVersion.
     */
    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /**
     * Whole seconds of the last request that passed the cooldown; starting at 0 lets the first
     * call through.
     */
    private int preTimestampSec = 0;
    /**
     * Volatile because downloader callbacks and executor threads clear it while extendFunc reads
     * it on the calling thread.
     */
    private volatile boolean inProgress = false;

    /**
     * 处理 ufPatch / ufApkInfo / ufSdkInfo 请求，两次调用间隔至少 3 秒，且同一时间只处理一个任务
     */
    @Override
    public void extendFunc(final String strTransData) {
        UniSdkUtils.i(TAG, strTransData);
        try {
            final JSONObject json = new JSONObject(strTransData);
            final String methodId = json.optString("methodId");
            // Any other methodId returns here, before the cooldown timestamp is touched.
            if (!TextUtils.equals(methodId, "ufPatch")
                    && !TextUtils.equals(methodId, "ufApkInfo")
                    && !TextUtils.equals(methodId, "ufSdkInfo")) {
                UniSdkUtils.i(TAG, "not for this");
                return;
            }
            // Example: a request at second 100 after one at 98 gives 2 < 3 and is dropped; one at
            // 101 gives 3 and is accepted.
            int nowSec = (int) (System.currentTimeMillis() / 1000);
            if (nowSec - preTimestampSec < 3) {
                UniSdkUtils.e(TAG, "cd must > 3s");
                return;
            }
            // The timestamp is stored before the busy check, so a request rejected as busy still
            // restarts the 3 second window.
            preTimestampSec = nowSec;
            if (inProgress) {
                UniSdkUtils.e(TAG, "is under progress now");
                return;
            }
            switch (methodId) {
                case "ufPatch":
                    ufPatch(json);
                    break;
                case "ufSdkInfo":
                    getSdkInfo(json);
                    break;
                case "ufApkInfo":
                    getApkInfo(json);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSdkInfo(JSONObject json) {
        try {
            // Lists the values that getApkInfo accepts in its algorithm field.
            final JSONArray jsonAlgorithm = new JSONArray();
            jsonAlgorithm.put("md5");
            jsonAlgorithm.put("xxh_64");
            wvCallback(json, "scene", "sdkInfo", "sdkVersion", getUniSDKVersion(), "algorithm", jsonAlgorithm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ufPatch(JSONObject json) {
        try {
            final JSONObject jsonPatch = json.optJSONObject("patch");
            final JSONObject jsonApk = json.optJSONObject("apk");

            // optString gives an empty string for a missing key, so a missing part and an empty
            // url are both treated as absent.
            String urlPatch = jsonPatch == null ? null : jsonPatch.optString("url");
            String md5Patch = jsonPatch == null ? null : jsonPatch.optString("md5");
            long sizePatch = jsonPatch == null ? 0 : jsonPatch.optLong("size");

            String urlApk = jsonApk == null ? null : jsonApk.optString("url");
            String md5Apk = jsonApk == null ? null : jsonApk.optString("md5");
            long sizeApk = jsonApk == null ? 0 : jsonApk.optLong("size");

            // A full apk is chosen only when no patch url is given; if both urls are present the
            // patch wins.
            boolean isApk = TextUtils.isEmpty(urlPatch) && !TextUtils.isEmpty(urlApk);

            // Returns before inProgress is set, so nothing needs resetting.
            if (TextUtils.isEmpty(urlPatch) && TextUtils.isEmpty(urlApk)) {
                UniSdkUtils.i(TAG, "invalid url: " + json);
                return;
            }

            // 优先查找已下载的文件（以 url、size、md5 作为唯一标识）
            String patchUniqueId = getKey(urlPatch, sizePatch, md5Patch);
            // A missing part still gets a key, e.g. no apk object hashes the text "null#0#null".
            String apkUniqueId = getKey(urlApk, sizeApk, md5Apk);
            final String[] idArray = new String[]{patchUniqueId, apkUniqueId};

            final SharedPreferences sp = sharedPreferences == null ? (sharedPreferences = myCtx.getSharedPreferences("SdkUnifixExtras", Context.MODE_PRIVATE)) : sharedPreferences;
            // The patch key is checked before the apk key. A stored value always points to a
            // finished apk, merged or downloaded, so a hit installs it and returns without
            // downloading. An entry whose file is gone is removed and the loop goes on.
            for (final String uniqueId : idArray) {
                String filepath;
                if (!TextUtils.isEmpty(filepath = sp.getString(uniqueId, null))) {
                    if (new File(filepath).exists()) {
                        UniSdkUtils.i(TAG, "apk exist: " + filepath + ", install it directly");
                        ApkInstaller.installApk(myCtx, filepath); // 拉起系统安装流程
                        return;
                    } else {
                        UniSdkUtils.i(TAG, "apk not exist: " + filepath + ", reset.");
                        sp.edit().remove(uniqueId).apply();
                    }
                }
            }

            final String url = isApk ? urlApk : urlPatch;
            final String uniqueId = isApk ? apkUniqueId : patchUniqueId;
            final String md5 = isApk ? md5Apk : md5Patch;
            final long size = isApk ? sizeApk : sizePatch;

            // The file name is the hex hashCode of the url, with ".apk" only for a full package.
            // patch() later derives the merged apk's name from this path. Both sit in the app's
            // external "ufjl" folder.
            final String filename = Integer.toHexString(url.hashCode()) + (isApk ? ".apk" : "");
            final File file2Save = new File(myCtx.getExternalFilesDir("ufjl"), filename);

            // 开始下载
            final JSONObject request = new JSONObject();
            request.putOpt("methodId", "download");
            // The current millis are appended so that repeated downloads of the same file get
            // distinct ids.
            request.putOpt("downloadid", uniqueId + "_" + System.currentTimeMillis());
            request.putOpt("type", "patch");
            request.putOpt("projectid", "opd");
            request.putOpt("callback_interval", 2000);
            final JSONObject downFile = new JSONObject();
            downFile.putOpt("targeturl", url);
            downFile.putOpt("hash", md5);
            downFile.putOpt("size", size);
            downFile.putOpt("filepath", file2Save.getPath());
            final JSONArray downFileArray = new JSONArray();
            downFileArray.put(downFile);
            request.putOpt("downfile", downFileArray);
            // Set only after the request is built; from here each end of the job clears it:
            // cancel, parameter error, failed download, install of a full apk, the finally in
            // patch(), or the catch below.
            inProgress = true;
            if (isApk) {
                UfJlUitils.trackApkDownloadEvent(json, "start", "start to download apk");
            } else {
                UfJlUitils.trackPatchDownloadEvent(json, "start", "start to download patch");
            }
            // These callbacks run on the downloader's side, which is why inProgress is volatile.
            DownloadManager.process(request.toString(), new DownloadJobCallback() {
                @Override
                public void onProgress(JSONObject jsonObject) {
                    UniSdkUtils.i(TAG, "onProgress: " + jsonObject);
                    wvCallback(json, "scene", "downloadProgress", "result", jsonObject);
                }

                @Override
                public void onFinish(JSONObject jsonObject) {
                    UniSdkUtils.i(TAG, "onFinish: " + jsonObject);
                    // Only job-level events are handled; their filename field carries the marker
                    // that names the event.
                    if (TextUtils.equals(jsonObject.optString("type"), "job")) {
                        String filename = jsonObject.optString("filename");
                        // A parameter error or a cancel ends the job, so the flag is released to
                        // let a new request start.
                        if (TextUtils.equals("__DOWNLOAD_PARAMS_ERROR__", filename)
                                || TextUtils.equals("__DOWNLOAD_CANCEL__", filename)) {
                            inProgress = false;
                        }
                        if (TextUtils.equals("__DOWNLOAD_START__", filename)) {
                            wvCallback(json, "scene", "downloadStart");
                        }
                        if (TextUtils.equals("__DOWNLOAD_END__", filename)) {
                            // Success is read from finished, while the page receives the
                            // downloader's code as result.
                            boolean finished = jsonObject.optBoolean("finished");
                            int errCode = jsonObject.optInt("code");
                            wvCallback(json, "scene", "downloadEnd", "result", errCode);
                            String state = finished ? "success" : "fail";
                            if (isApk) {
                                UfJlUitils.trackApkDownloadEvent(json, state, "download apk " + state + "(" + errCode + ")");
                            } else {
                                UfJlUitils.trackPatchDownloadEvent(json, state, "download patch " + state + "(" + errCode + ")");
                            }
                            // A full apk is recorded and installed at once. A patch keeps
                            // inProgress set until patch() finishes merging on the executor.
                            if (finished) {
                                if (isApk) {
                                    String filepath = file2Save.getPath();
                                    // commit writes synchronously, so the path is stored before
                                    // the installer starts.
                                    sp.edit().putString(uniqueId, filepath).commit();
                                    ApkInstaller.installApk(myCtx, filepath); // 拉起系统安装流程
                                    inProgress = false;
                                } else {
                                    patch(uniqueId, file2Save.getPath(), json);
                                }
                            } else {
                                inProgress = false;
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            inProgress = false;
        }
    }

    /**
     * Builds the lookup key for either the patch or the apk part, e.g. url u, size 10 and md5 m
     * give the hex hashCode of "u#10#m".
     */
    private static String getKey(final String urlPatch, long sizePatch, String md5Patch) {
        return Integer.toHexString((urlPatch + "#" + sizePatch + "#" + md5Patch).hashCode());
    }

    /**
     * Merges the downloaded patch with the installed apk from sourceDir into a new apk in the ufjl
     * folder, named by the hex hashCode of the patch path. Only a return of 0 from HPatch2 counts
     * as success. The merged path is then stored under the patch key, so an identical later
     * request installs it directly. The finally block clears inProgress for the patch route
     * whether the merge succeeds, fails or throws.
     */
    private void patch(final String uniqueId, final String patch, JSONObject json) {
        wvCallback(json, "scene", "patchStart");
        UfJlUitils.trackPatchEvent(json, "start", "start to patch target sdk");
        CommonThreads.getInstance().getExecutor().execute(() -> {
            try {
                final String packageName = myCtx.getPackageName();
                final String src = myCtx.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
                final String dst = Integer.toHexString(patch.hashCode()) + ".apk";
                final String dstpath = new File(myCtx.getExternalFilesDir("ufjl"), dst).getPath();
                int ret = HPatch2.patch2(src, patch, dstpath);
                boolean success = ret == 0;
                wvCallback(json, "scene", "patchEnd", "result", ret);
                UfJlUitils.trackPatchEvent(json, success ? "success" : "fail", "patch target sdk " + (success ? "success" : "fail") + "(" + ret + ")");
                if (success) {
                    // Same lazy opening as in ufPatch, because this may be the first use of the
                    // preferences.
                    if (sharedPreferences == null) {
                        sharedPreferences = myCtx.getSharedPreferences("SdkUnifixExtras", Context.MODE_PRIVATE);
                    }
                    sharedPreferences.edit().putString(uniqueId, dstpath).commit();
                    ApkInstaller.installApk(myCtx, dstpath); // 拉起系统安装流程
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                inProgress = false;
            }
        });
    }

    private void showConfirm(final String newApk, final JSONObject json) {
        // Posts the dialog to the main thread. Title and message come from the request, or from
        // bundled strings when missing. Confirming installs newApk; cancelling does nothing.
        Worker.getMainInstance().post(() -> {
            String title = json.optString("title", UfJlUitils.getString(myCtx, "ufjl_title"));
            String message = json.optString("message", UfJlUitils.getString(myCtx, "ufjl_message"));
            String ok = myCtx.getString(android.R.string.ok);
            String cancel = myCtx.getString(android.R.string.cancel);
            new Alerter(myCtx).showDialog(
                    title, message,
                    ok, (dialog, which) -> ApkInstaller.installApk(myCtx, newApk), // 拉起系统安装流程
                    cancel, null,
                    true, false, null);
        });
    }

    private void getApkInfo(JSONObject json) {
        // Set on the calling thread before the hand-off, so a second request cannot start before
        // the worker runs; the finally block clears it.
        inProgress = true;
        CommonThreads.getInstance().getExecutor().execute(() -> {
            String hash;
            // Starts as xxh_64 and is reassigned inside the md5 calls, so sdkAlgorithm names the
            // algorithm actually used. Example: the request asks for xxh_64, getXxh_64 returns
            // empty, and the reply then carries an md5 hash with sdkAlgorithm "md5".
            String sdkAlgo = "xxh_64";
            try {
                long timeStamp = System.currentTimeMillis();
                final String packageName = myCtx.getPackageName();
                final String src = myCtx.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
                // A missing algorithm defaults to md5, and any value other than xxh_64 also means
                // md5.
                String algorithm = json.optString("algorithm", "md5");
                if ("xxh_64".equals(algorithm)) {
                    hash = UfJlUitils.getXxh_64(src);
                    if (TextUtils.isEmpty(hash)) {
                        hash = UfJlUitils.digest(src, sdkAlgo = "md5");
                    }
                } else {
                    hash = UfJlUitils.digest(src, sdkAlgo = "md5");
                }
                PackageInfo packInfo = myCtx.getPackageManager().getPackageInfo(myCtx.getPackageName(), 0);
                JSONArray jsonSign = UfJlUitils.getSignaturesJsonArray(myCtx);
                // Milliseconds spent on hashing, package info and signatures.
                String timeCost = String.valueOf(System.currentTimeMillis() - timeStamp);
                wvCallback(json, "scene", "apkInfo", "hash", hash, "versionCode", packInfo.versionCode, "versionName", packInfo.versionName,
                        "package", myCtx.getPackageName(), "sign", jsonSign, "sdkAlgorithm", sdkAlgo, "timeCost", timeCost);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                inProgress = false;
            }
        });
    }

    /**
     * Passes the original request and the alternating key/value arguments to UfJlUitils.get and
     * retags the result as NGWebViewCallbackToWeb for SdkMgr. Any Throwable is only logged, so a
     * failed reply never breaks the caller's flow.
     */
    private void wvCallback(JSONObject json, Object... objects) {
        try {
            JSONObject transData = UfJlUitils.get(json, objects);
            transData.putOpt("methodId", "NGWebViewCallbackToWeb");
            SdkMgr.getInst().ntExtendFunc(transData.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
